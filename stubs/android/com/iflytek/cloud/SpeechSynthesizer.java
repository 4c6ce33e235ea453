// Stand-in for the iFlytek MSC SDK (a vendor jar no registry serves): speech synthesis. It speaks a
// word every 200 ms, reporting the progress, and on completion writes the speech to tts_audio_path
// (when set) and keeps the text in spokenText (what was last read aloud).
package com.iflytek.cloud;

import android.content.Context;

import java.io.IOException;

public class SpeechSynthesizer extends SpeechEngine {

    public static String spokenText;

    private boolean speaking;

    public static SpeechSynthesizer createSynthesizer(Context context, InitListener initListener) {
        if (initListener != null) initListener.onInit(ErrorCode.SUCCESS);
        return new SpeechSynthesizer();
    }

    public boolean isSpeaking() {
        return speaking;
    }

    public int startSpeaking(final String text, final SynthesizerListener listener) {
        if (destroyed) return ErrorCode.ERROR_ENGINE_INIT_FAIL;
        stopSpeaking();
        speaking = true;
        final String[] words = text.trim().split("\\s+");
        handler.post(listener::onSpeakBegin);
        for (int i = 0; i < words.length; i++) {
            final int done = i + 1, end = text.indexOf(words[i]) + words[i].length();
            handler.postDelayed(() -> listener.onSpeakProgress(100 * done / words.length, 0, end), 200L * done);
        }
        final String path = getParameter("tts_audio_path");
        handler.postDelayed(() -> {
            speaking = false;
            SpeechError error = null;
            try {
                if (path != null) writeWav(path);
                spokenText = text;
            } catch (IOException e) {
                error = new SpeechError(10102, e.getMessage());
            }
            listener.onCompleted(error);
        }, 200L * (words.length + 1));
        return ErrorCode.SUCCESS;
    }

    public void stopSpeaking() {
        handler.removeCallbacksAndMessages(null);
        speaking = false;
    }
}
