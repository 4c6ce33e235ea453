// Stand-in for the iFlytek MSC SDK (a vendor jar no registry serves): speech recognition.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechRecognizer extends SpeechEngine {

    public static SpeechRecognizer createRecognizer(Context context, InitListener initListener) {
        if (initListener != null) initListener.onInit(ErrorCode.SUCCESS);
        return new SpeechRecognizer();
    }

    public void cancel() {
        handler.removeCallbacksAndMessages(null);
    }
}
