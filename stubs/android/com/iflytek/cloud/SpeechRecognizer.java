// Stand-in for the iFlytek MSC SDK (a vendor jar no registry serves): dictation with its microphone.
// The microphone hears heardText (set by a test or the launcher). Listening ends on stopListening or
// after vad_eos ms; then each sentence heard comes back as one dictation result
// {"sn":n,"ls":isLast,"ws":[{"cw":[{"w":word}]},...]}, sn counting from 1 in every session.
package com.iflytek.cloud;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Differs from the SDK in two ways. The SDK splits dictation into words, each with a confidence.
 * Here each character gets its own ws entry with sc 0. Volume is reported only once, 15 when
 * heardText is set and 0 otherwise, while the SDK reports it throughout recording.
 */
public class SpeechRecognizer extends SpeechEngine {

    public static String heardText;

    private RecognizerListener listener;
    private final Runnable end = this::stopListening;

    public static SpeechRecognizer createRecognizer(Context context, InitListener initListener) {
        if (initListener != null) initListener.onInit(ErrorCode.SUCCESS);
        return new SpeechRecognizer();
    }

    public boolean isListening() {
        return listener != null;
    }

    public int startListening(final RecognizerListener listener) {
        if (destroyed) return ErrorCode.ERROR_ENGINE_INIT_FAIL;
        this.listener = listener;
        handler.post(() -> {
            listener.onBeginOfSpeech();
            listener.onVolumeChanged(heardText == null ? 0 : 15, new byte[0]);
        });
        String eos = getParameter("vad_eos");
        handler.postDelayed(end, eos == null ? 1000 : Long.parseLong(eos));
        return ErrorCode.SUCCESS;
    }

    public void stopListening() {
        final RecognizerListener l = listener;
        if (l == null) return;
        listener = null;
        handler.removeCallbacks(end);
        l.onEndOfSpeech();
        String[] sentences = heardText == null ? new String[0] : heardText.trim().split("(?<=[。！？!?])");
        if (sentences.length == 0 || sentences[0].isEmpty()) {
            handler.post(() -> l.onError(new SpeechError(ErrorCode.MSP_ERROR_NO_DATA, "您好像没有说话哦")));
            return;
        }
        for (int i = 0; i < sentences.length; i++) {
            final boolean last = i == sentences.length - 1;
            final String json = result(i + 1, sentences[i], last);
            handler.post(() -> l.onResult(new RecognizerResult(json), last));
        }
    }

    public void cancel() {
        handler.removeCallbacksAndMessages(null);
        listener = null;
    }

    private static String result(int sn, String sentence, boolean last) {
        try {
            JSONArray ws = new JSONArray();
            for (int i = 0; i < sentence.length(); i++) {
                JSONObject w = new JSONObject().put("sc", 0).put("w", sentence.substring(i, i + 1));
                ws.put(new JSONObject().put("bg", i).put("cw", new JSONArray().put(w)));
            }
            return new JSONObject().put("sn", sn).put("ls", last).put("bg", 0).put("ed", 0).put("ws", ws).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
