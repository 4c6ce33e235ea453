// Stand-in for the iFlytek MSC SDK (a vendor jar no registry serves): speech synthesis.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechSynthesizer extends SpeechEngine {

    public static SpeechSynthesizer createSynthesizer(Context context, InitListener initListener) {
        if (initListener != null) initListener.onInit(ErrorCode.SUCCESS);
        return new SpeechSynthesizer();
    }

    public void stopSpeaking() {
        handler.removeCallbacksAndMessages(null);
    }
}
