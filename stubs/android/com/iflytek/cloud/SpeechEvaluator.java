// Stand-in for the iFlytek MSC SDK (a vendor jar no registry serves): the speaking evaluation of a
// cloud service with its microphone. The microphone hears heardText (by default the given text, read
// well); on stop or after vad_eos ms it writes a short WAV to ise_audio_path and scores each word
// of the text: 5 when it was heard, 1 when not.
package com.iflytek.cloud;

import android.content.Context;

import java.io.IOException;
import java.util.Locale;

/**
 * Reports no microphone volume: onVolumeChanged is never called on the listener, whereas the SDK
 * calls it repeatedly while it records.
 */
public class SpeechEvaluator extends SpeechEngine {

    public static String heardText;

    private EvaluatorListener listener;
    private String text;
    private final Runnable finish = new Runnable() {
        @Override
        public void run() {
            stopEvaluating();
        }
    };

    public static SpeechEvaluator createEvaluator(Context context, InitListener initListener) {
        if (initListener != null) initListener.onInit(ErrorCode.SUCCESS);
        return new SpeechEvaluator();
    }

    public boolean isEvaluating() {
        return listener != null;
    }

    public int startEvaluating(String text, String params, EvaluatorListener listener) {
        this.text = text;
        this.listener = listener;
        listener.onBeginOfSpeech();
        String eos = getParameter("vad_eos");
        handler.postDelayed(finish, eos == null ? 2000 : Long.parseLong(eos));
        return ErrorCode.SUCCESS;
    }

    public void stopEvaluating() {
        final EvaluatorListener l = listener;
        if (l == null) return;
        handler.removeCallbacks(finish);
        String path = getParameter("ise_audio_path");
        try {
            if (path != null) writeWav(path);
        } catch (IOException e) {
            listener = null;
            l.onError(new SpeechError(10102, e.getMessage()));
            return;
        }
        l.onEndOfSpeech();
        final String xml = score(text, heardText == null ? text : heardText);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener = null;
                l.onResult(new EvaluatorResult(xml), true);
            }
        });
    }

    public void cancel() {
        handler.removeCallbacksAndMessages(null);
        listener = null;
    }

    private static String score(String text, String heard) {
        String said = " " + heard.toLowerCase(Locale.US).replaceAll("[^a-z0-9'-]+", " ") + " ";
        StringBuilder words = new StringBuilder();
        float total = 0;
        int count = 0;
        for (String word : text.split("[^a-zA-Z0-9'-]+")) {
            if (word.isEmpty()) continue;
            float s = said.contains(" " + word.toLowerCase(Locale.US) + " ") ? 5f : 1f;
            total += s;
            count++;
            words.append("<word content=\"").append(word).append("\" total_score=\"").append(s).append("\"/>");
        }
        float avg = count == 0 ? 0 : total / count;
        return "<?xml version=\"1.0\" ?><xml_result><read_sentence lan=\"en\" type=\"study\"><rec_paper>"
                + "<read_chapter content=\"" + text.replace("\"", "&quot;") + "\" total_score=\"" + avg + "\">"
                + "<sentence content=\"" + text.replace("\"", "&quot;") + "\" total_score=\"" + avg + "\">" + words
                + "</sentence></read_chapter></rec_paper></read_sentence></xml_result>";
    }
}
