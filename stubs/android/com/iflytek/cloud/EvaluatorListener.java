// Stand-in for the iFlytek MSC SDK (a vendor jar no registry serves).
package com.iflytek.cloud;

import android.os.Bundle;

public interface EvaluatorListener {
    void onVolumeChanged(int volume, byte[] data);

    void onResult(EvaluatorResult result, boolean isLast);

    void onError(SpeechError error);

    void onEvent(int eventType, int arg1, int arg2, Bundle obj);

    void onBeginOfSpeech();

    void onEndOfSpeech();
}
