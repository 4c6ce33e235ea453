package com.syridex.core.util;

import android.content.ComponentName;
import android.content.Context;
import android.speech.SpeechRecognizer;

import com.baidu.speech.VoiceRecognitionService;
import com.baidu.tts.g.c_2;
import com.baidu.tts.g.f;
import com.syridex.util.LayoutInflaterProvider;
import com.syridex.core.R;

/**
 * Holds process-wide recognizer and TTS instances. Both fields stay null until the matching init
 * method has run.
 */
public class BaiduSpeechHelper {
    private static String TAG = BaiduSpeechHelper.class.getSimpleName();
    public static SpeechRecognizer recognizer;
    public static c_2 tts;
    private static final String textVoiceFile = "bd_etts_text_en.dat";
    private static final String femaleVoiceFile = "bd_etts_speech_female_en.dat";
    private static final String maleVoiceFile = "bd_etts_speech_male_en.dat";

    public static void initRecognizer(Context ctx) {
        // Binds to Baidu's VoiceRecognitionService component rather than the system default
        // recognizer.
        recognizer = SpeechRecognizer.createSpeechRecognizer(ctx, new ComponentName(ctx, VoiceRecognitionService.class));
    }

    public static void initTts(Context ctx) {
        tts = c_2.a();
        tts.a(ctx);

        // 从assets加载英文文本及女声语音数据文件
        tts.b(c_2.l, "assets:///android_asset/baiduTTS/" + textVoiceFile);
        tts.b(c_2.m, "assets:///android_asset/baiduTTS/" + femaleVoiceFile);

        // 设置appId，appKey，secretKey
        tts.a(LayoutInflaterProvider.getString(R.string.APP_ID_BAIDU));
        tts.a(LayoutInflaterProvider.getString(R.string.APP_KEY_BAIDU), LayoutInflaterProvider.getString(R.string.APP_SECRET_BAIDU));

        tts.b(c_2.v, "0");

        tts.b(c_2.w, c_2.x);
        tts.b(c_2.k, "9");
        tts.b(c_2.i, "5");
        tts.b(c_2.j_3, "5");

        tts.b(f.MIX);

        tts.a(f.MIX);
    }

    /**
     * Neither field is null-checked, so initRecognizer and initTts must both have run before this.
     */
    public static void release() {
        recognizer.destroy();
        tts.f();
    }
}
