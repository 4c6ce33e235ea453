/*
 * Keeps process-wide iFlytek engines in static fields: a cloud recognizer for Chinese dictation, a
 * cloud synthesizer with an English voice, and an English sentence evaluator. Each init method
 * first makes sure the SDK utility exists, using the app id string resource. If it cannot, the
 * method returns without building its engine. All three engines share one InitListener that shows
 * a toast for any non-success code. calculateScore and allWordsPassed turn an evaluation result
 * into a score, and destroyAll stops and destroys whichever engines exist.
 */
package com.syridex.core.util;

import android.util.Log;

import com.syridex.util.LayoutInflaterProvider;
import com.syridex.core.CoreApplication;
import com.syridex.core.R;
import com.syridex.core.ToastUtil;
import com.syridex.core.ise.entity.WordScore;
import com.syridex.core.ise.result.EvaluationResult;
import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechEvaluator;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUtility;

import java.util.ArrayList;
import java.util.List;

public class IflySpeechHelper {
    private static String TAG = IflySpeechHelper.class.getSimpleName();
    public static SpeechRecognizer recognizer;
    public static SpeechSynthesizer synthesizer;
    public static SpeechEvaluator evaluator;
    /**
     * This audio format is shared by all three engines. SAMPLE_RATE is passed to the evaluator as
     * the string "16000".
     */
    public static final String AUDIO_FORMAT = "wav";
    public static final int SAMPLE_RATE = 16000;
    /**
     * All three engines report to this one listener, so the log text says recognizer even when the
     * synthesizer or evaluator initializes.
     */
    private static InitListener initListener = new InitListener() {
        @Override
        public void onInit(int code) {
            Log.d(TAG, "SpeechRecognizer init() code = " + code);
            if (code != ErrorCode.SUCCESS) {
                ToastUtil.show( "初始化失败，错误码：" + code);
            }
        }
    };

    public static void initRecognizer() {
        if (!ensureUtility()) {
            return;
        }
        recognizer = SpeechRecognizer.createRecognizer(CoreApplication.appContext, initListener);
        // Passing null for "params" clears earlier parameters before the rest are set. The
        // synthesizer does the same.
        recognizer.setParameter("params", null);
        // 设置听写引擎
        recognizer.setParameter("engine_type", "cloud");
        // 设置返回结果格式
        recognizer.setParameter("result_type", "json");
        // 设置语言
        recognizer.setParameter("language", "zh_cn");
        // 设置语言区域
        recognizer.setParameter("accent", null);
        recognizer.setParameter("orilang", "cn");
        recognizer.setParameter("translang", "en");
        // 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
        recognizer.setParameter("vad_bos", "3000");
        // 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入， 自动停止录音
        recognizer.setParameter("vad_eos", "1000");
        // 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
        recognizer.setParameter("asr_ptt", "1");
        // 设置音频格式
        recognizer.setParameter("audio_format", AUDIO_FORMAT);

        // 设置音频保存路径，保存音频格式支持pcm、wav，设置路径为sd卡请注意WRITE_EXTERNAL_STORAGE权限
        recognizer.setParameter("asr_audio_path", StoragePaths.dubCachePath("/msc/iat.wav"));
    }

    public static void initSynthesizer() {
        if (!ensureUtility()) {
            return;
        }
        synthesizer = SpeechSynthesizer.createSynthesizer(CoreApplication.appContext, initListener);

        // 清空参数
        synthesizer.setParameter("params", null);
        // 设置合成
        synthesizer.setParameter("engine_type", "cloud");
        // 设置发音人
        synthesizer.setParameter("voice_name", "catherine");


        // 设置合成语速
        synthesizer.setParameter("speed", "50");
        // 设置合成音调
        synthesizer.setParameter("pitch", "50");
        // 设置合成音量
        synthesizer.setParameter("volume", "50");
        // 设置播放器音频流类型
        synthesizer.setParameter("stream_type", "3");
        // 设置播放合成音频打断音乐播放
        synthesizer.setParameter("request_audio_focus", "true");
        // 设置音频格式
        synthesizer.setParameter("audio_format", AUDIO_FORMAT);
    }

    public static void initEvaluator() {
        if (!ensureUtility()) {
            return;
        }
        evaluator = SpeechEvaluator.createEvaluator(CoreApplication.appContext, initListener);
        evaluator.setParameter("language", "en_us");
        // 设置评测题型
        evaluator.setParameter("category", "read_sentence");
        //设置编码类型，推荐使用UTF8
        evaluator.setParameter("text_encoding", "utf-8");
        // 设置前端点检测时长
        evaluator.setParameter("vad_bos", "3000");
        // 设置后端点检测时长
        evaluator.setParameter("vad_eos", "2000");
        evaluator.setParameter("speech_timeout", "-1");
        // 设置返回结果级别
        evaluator.setParameter("result_level", "complete");
        // 设置音频格式与采样率
        evaluator.setParameter("audio_format", AUDIO_FORMAT);
        evaluator.setParameter("sample_rate", String.valueOf(SAMPLE_RATE));
    }

    /**
     * The recognizer and synthesizer are stopped before they are destroyed. Only the evaluator
     * field is reset to null afterwards.
     */
    public static void destroyAll() {
        if (recognizer != null) {
            recognizer.cancel();
            recognizer.destroy();
        }
        if (synthesizer != null) {
            synthesizer.stopSpeaking();
            synthesizer.destroy();
        }
        if (evaluator != null) {
            evaluator.destroy();
            evaluator = null;
        }
    }

    /**
     * Only the first sentence's words are scored. Each word score is multiplied by 100/5 = 20 and
     * summed. The sum is raised to at least baseScore, averaged over the word count, and passed
     * through 10*sqrt(10*sqrt(avg)). For example, word scores 4 and 5 give 80+100 = 180, an
     * average of 90, then sqrt gives 9.487, times 10 gives 94.87, sqrt gives 9.740, times 10 gives
     * 97.4, which is cast to 97. An average of 100 maps to exactly 100.
     */
    public static int calculateScore(EvaluationResult result) {
        ArrayList<WordScore> words = result.sentences.get(0).words;
        float totalScore = 0f;
        for (int i = 0; i < words.size(); i++) {
            WordScore wd = words.get(i);
            float score = (wd.score) * 100 / 5;
            totalScore += score;
        }
        // baseScore is compared with the summed score, before dividing by the word count.
        totalScore = Math.max(totalScore, result.baseScore);
        int totalScoreTmp = 0;

        // A sentence with no words scores 0, which avoids dividing by zero.
        if (words.size() == 0) {
            totalScoreTmp = 0;
        } else {
            totalScoreTmp = (int) (10 * Math.sqrt(10 * Math.sqrt(totalScore / words.size())));
        }

        // A result of 98 or 99 is raised to 100 only when every word in every sentence scored at
        // least 4.
        if (totalScoreTmp >= 98 && allWordsPassed(result)) {
            totalScoreTmp = 100;
        }

        return totalScoreTmp;
    }

    /**
     * Unlike calculateScore, this checks words across all sentences. An empty result returns true.
     */
    public static boolean allWordsPassed(EvaluationResult result) {
        List<WordScore> wordList = new ArrayList<WordScore>();
        for (int i = 0; i < result.sentences.size(); i++) {
            wordList.addAll(result.sentences.get(i).words);
        }

        for (int i = 0; i < wordList.size(); i++) {
            WordScore word = wordList.get(i);
            if (word.score < 4) {
                return false;
            }
        }
        return true;
    }

    /**
     * Creates the utility only if none exists yet. Returns false when creation still left none, so
     * the init methods skip building their engines.
     */
    private static boolean ensureUtility() {
        if (SpeechUtility.getUtility() == null) {
            SpeechUtility.createUtility(CoreApplication.instance, "appid=" + LayoutInflaterProvider.getString(R.string.IFLY_APP_ID));
        }
        return SpeechUtility.getUtility() != null;
    }
}
