/*
 * Holds process-wide Baidu speech engines in static fields. initRecognizer binds a recognizer to
 * the Baidu recognition service. initTts sets up the shared synthesizer with English model files
 * from assets, credentials from string resources and voice settings, then authorizes and starts it
 * in mixed mode. release tears down both engines, so both init methods must have run before it is
 * called.
 */
package com.syridex.core.util;

import android.content.ComponentName;
import android.content.Context;
import android.speech.SpeechRecognizer;

import com.baidu.speech.VoiceRecognitionService;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.TtsMode;
import com.syridex.util.LayoutInflaterProvider;
import com.syridex.core.R;

public class BaiduSpeechHelper {
    private static String TAG = BaiduSpeechHelper.class.getSimpleName();
    public static SpeechRecognizer recognizer;
    public static SpeechSynthesizer tts;
    private static final String textVoiceFile = "bd_etts_text_en.dat";
    private static final String femaleVoiceFile = "bd_etts_speech_female_en.dat";
    private static final String maleVoiceFile = "bd_etts_speech_male_en.dat";

    public static void initRecognizer(Context ctx) {
        recognizer = SpeechRecognizer.createSpeechRecognizer(ctx, new ComponentName(ctx, VoiceRecognitionService.class));
    }

    public static void initTts(Context ctx) {
        tts = SpeechSynthesizer.getInstance();
        tts.setContext(ctx);

        // 从assets加载英文文本及女声语音数据文件
        tts.setParam(SpeechSynthesizer.PARAM_TTS_TEXT_MODEL_FILE, "assets:///android_asset/baiduTTS/" + textVoiceFile);
        // Both the text model and the speech model are read straight from the APK's
        // assets/baiduTTS folder. The speech model loaded here is the female voice file.
        tts.setParam(SpeechSynthesizer.PARAM_TTS_SPEECH_MODEL_FILE, "assets:///android_asset/baiduTTS/" + femaleVoiceFile);

        // 设置appId，appKey，secretKey
        tts.setAppId(LayoutInflaterProvider.getString(R.string.APP_ID_BAIDU));
        tts.setApiKey(LayoutInflaterProvider.getString(R.string.APP_KEY_BAIDU), LayoutInflaterProvider.getString(R.string.APP_SECRET_BAIDU));

        // The speaker, volume, speed and pitch values are passed as strings, and mix mode uses the
        // SDK default.
        tts.setParam(SpeechSynthesizer.PARAM_SPEAKER, "0");

        tts.setParam(SpeechSynthesizer.PARAM_MIX_MODE, SpeechSynthesizer.MIX_MODE_DEFAULT);
        tts.setParam(SpeechSynthesizer.PARAM_VOLUME, "9");
        tts.setParam(SpeechSynthesizer.PARAM_SPEED, "5");
        tts.setParam(SpeechSynthesizer.PARAM_PITCH, "5");

        // Authorization runs before initTts, and both calls use the same MIX mode.
        tts.auth(TtsMode.MIX);

        tts.initTts(TtsMode.MIX);
    }

    public static void release() {
        recognizer.destroy();
        tts.release();
    }
}
