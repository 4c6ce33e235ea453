// Stand-in for Baidu TTS (com.baidu.tts, a vendor jar no registry serves): the synthesizer keeps its
// settings and speaks a text as one utterance, reporting to its listener on the main thread.
package com.baidu.tts.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {

    public static final String PARAM_TTS_TEXT_MODEL_FILE = "tts_text_model_file";
    public static final String PARAM_TTS_SPEECH_MODEL_FILE = "tts_speech_model_file";
    public static final String PARAM_SPEAKER = "per";
    public static final String PARAM_MIX_MODE = "mix_mode";
    public static final String MIX_MODE_DEFAULT = "DEFAULT";
    public static final String PARAM_VOLUME = "vol";
    public static final String PARAM_SPEED = "spd";
    public static final String PARAM_PITCH = "pit";

    private static SpeechSynthesizer instance;
    private final Map<String, String> params = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SpeechSynthesizerListener listener;
    private int utterances;

    public static synchronized SpeechSynthesizer getInstance() {
        if (instance == null) instance = new SpeechSynthesizer();
        return instance;
    }

    public void setContext(Context context) {
    }

    public int setParam(String key, String value) {
        params.put(key, value);
        return 0;
    }

    public int setAppId(String appId) {
        return setParam("appid", appId);
    }

    public int setApiKey(String apiKey, String secretKey) {
        setParam("api_key", apiKey);
        return setParam("secret_key", secretKey);
    }

    /**
     * Always true in this stub, whatever keys were set, whereas the Baidu SDK checks them.
     */
    public boolean auth(TtsMode mode) {
        return true;
    }

    public int initTts(TtsMode mode) {
        return 0;
    }

    public int setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
        this.listener = listener;
        return 0;
    }

    public int speak(final String text) {
        final String id = String.valueOf(utterances++);
        final SpeechSynthesizerListener l = listener;
        if (l == null) return 0;
        // No audio is made here, unlike the Baidu SDK, which plays the synthesized speech:
        // onSynthesizeDataArrived and onError never come, and onSpeechFinish follows after 200 ms
        // per word, e.g. 600 ms for three words.
        handler.post(() -> {
            l.onSynthesizeStart(id);
            l.onSynthesizeFinish(id);
            l.onSpeechStart(id);
            l.onSpeechProgressChanged(id, text.length());
        });
        handler.postDelayed(() -> l.onSpeechFinish(id), 200L * text.split("\\s+").length);
        return 0;
    }

    public int stop() {
        handler.removeCallbacksAndMessages(null);
        return 0;
    }

    public void release() {
        stop();
        instance = null;
    }
}
