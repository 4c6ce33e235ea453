/*
 * Runs a speak-and-translate screen: tapping the record button starts speech recognition, the
 * recognized Chinese is shown in the upper text box, posted for translation, and the English
 * answer is shown, spoken aloud and saved with its audio to a capped cache. The engine field picks
 * which speech helper every dispatch method uses, so onCreate must set it before initSpeechEngines
 * and before any listening or speaking. The idle flag and the static sentenceResults map carry one
 * recording session from startRecording through the recognizer callbacks to showRecognizedResults
 * and translate. Sharing takes a snapshot of both texts and fetches share info from the server,
 * reusing the last answer while the texts are unchanged. onPause cancels speech work and onDestroy
 * releases the engine and posts a report event.
 */
package com.syridex.englishnew.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syridex.common.cache.CacheManager;
import com.syridex.common.prefs.PreferenceStore;
import com.syridex.util.CacheDirs;
import com.syridex.util.DisplayUtils;
import com.syridex.util.LayoutInflaterProvider;
import com.syridex.rx.EventBus2;
import com.syridex.rx.ResponseCallback;
import com.syridex.core.ToastUtil;
import com.syridex.core.activity.BaseActivity;
import com.syridex.core.bean.TranslateResult;
import com.syridex.core.data.parser.IatResultParser;
import com.syridex.core.analytics.Analytics;
import com.syridex.core.util.IflySpeechHelper;
import com.syridex.core.util.BaiduSpeechHelper;
import com.syridex.core.util.DialogUtils;
import com.syridex.core.ui.voiceline.VoiceLineView;
import com.syridex.corenew.base.MainApplication;
import com.syridex.corenew.dialog.ShareDialog;
import com.syridex.corenew.dialog.VipDialog;
import com.syridex.corenew.bean.ShareInfo;
import com.syridex.corenew.user.ReportTaskProvider;
import com.syridex.corenew.user.event.TranslateReportEvent;
import com.syridex.corenew.user.report.TranslateReportTask;
import com.syridex.corenew.websocket.ShareHelper;
import com.syridex.corenew.websocket.VipManager;
import com.syridex.english.qupeiyin.xiaoxue.R;
import com.syridex.englishnew.bean.StringTriple;
import com.syridex.download.HttpRequestBuilder;
import com.syridex.download.LoginRequest;
import com.syridex.download.PlainRequest;
import com.syridex.download.ApiConfig;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SynthesizerListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One click listener serves every button and the translation box; onClick tells them apart by view
 * id.
 */
public class ChatNewActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Static, so entries outlive this activity and are shared by every instance; startRecording
     * clears it. The LinkedHashMap keeps insertion order, which showRecognizedResults relies
     * on to join sentences in the order they arrived. A repeated sn replaces its entry in place
     * instead of adding a new one.
     */
    private static HashMap<String, String> sentenceResults = new LinkedHashMap<String, String>();
    private final String imageUrl = "https://img.static.example/doc/e8798cdb9fe93b559098177fc823e42f8eb83622_81cea6.png@300w_1x.png";
    private final String soundPath = "sound/ForeignSpeaking.mp3";
    private final int recordMode = 0;
    private ImageView avatarImage;
    /**
     * True while no recording is running; the record button starts a session when it is true and
     * stops one when it is false.
     */
    private boolean idle = true;
    private ImageView recordButton;
    private VoiceLineView voiceLine;
    private TextView inputText;
    private TextView translationText;
    /**
     * Either "baidu" or "xf"; any other value makes every dispatch method below do nothing,
     * including init, listen, speak, cancel and release.
     */
    private String engine;
    private Dialog retryDialog;
    private ShareDialog shareDialog;
    private ShareInfo shareInfo;
    /**
     * Created on the main thread, so the delayed layout pass in onCreate runs on the UI thread.
     */
    private Handler handler = new Handler();
    /**
     * englishText and chineseText are filled from the two text boxes when the share button is
     * pressed, and share() sends them to the server.
     */
    private String englishText = "";
    private String chineseText = "";
    /**
     * The text pair that shareInfo was last fetched for; share() reuses shareInfo only while both
     * strings still match.
     */
    private String lastSharedEnglish = "";
    private String lastSharedChinese = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_chat_new);
        // Set before initSpeechEngines, because that method and all later dispatch reads this
        // field.
        engine = "xf";
        initViews();
        initSpeechEngines();
        initShareDialog();
        resetRecording();
        onViewsReady();
        // Delayed 500 ms so the views have been laid out; before layout, getWidth and getHeight
        // return 0 and every scaled size below would come out as 0.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The box's real size is divided by a fixed reference size to get scale factors.
                // For example, a box 966 px wide gives wr = 1.5 and a left padding of (int)(50 *
                // 1.5) = 75.
                float wr = (float) inputText.getWidth() / 644;
                float hr = (float) inputText.getHeight() / 381;
                inputText.setPadding((int) (50 * wr), (int) (50 * hr), (int) (70 * wr), (int) (200 * hr));
                inputText.setText("点击下面的麦克风按钮开始说话，小外教会帮你翻译成英文！");
                // The record button's size and bottom margin are scaled from the input box's
                // factors, so the button keeps its size relative to that box.
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) recordButton.getLayoutParams();
                lp.bottomMargin = (int) (44 * hr);
                lp.width = (int) (126 * wr);
                lp.height = (int) (126 * hr);
                recordButton.setLayoutParams(lp);

                // The translation box uses its own reference size, so wr and hr are recomputed
                // before its padding is set.
                wr = (float) translationText.getWidth() / 647;
                hr = (float) translationText.getHeight() / 401;
                translationText.setPadding((int) (50 * wr), (int) (80 * hr), (int) (50 * wr), (int) (50 * hr));
                translationText.setText("Hello, my best friend!");

                Animation anim = AnimationUtils.loadAnimation(ChatNewActivity.this, R.anim.rotate_anim);
                LinearInterpolator lin = new LinearInterpolator();
                anim.setInterpolator(lin);
                findViewById(R.id.teach_image_halo).startAnimation(anim);
                // Pulses the view between full and 90% size around its center, one second each
                // way, reversing forever.
                ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.9f, 1.0f, 0.9f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                scaleAnimation.setDuration(1000);// 设置动画持续时间
                scaleAnimation.setRepeatCount(ScaleAnimation.INFINITE);
                scaleAnimation.setRepeatMode(Animation.REVERSE);
                findViewById(R.id.polly_output).startAnimation(scaleAnimation);
                onLayoutDone();
            }
        }, 500);
    }

    private void initViews() {
        inputText = (TextView) findView(R.id.tv_input);
        translationText = (TextView) findView(R.id.tv_trans);
        voiceLine = (VoiceLineView) findView(R.id.voiceline);

        avatarImage = (ImageView) findView(R.id.polly_input);
        // Avatar id 20001 picks the boy artwork and any other id picks the girl artwork; with no
        // current user, the layout's default images stay.
        if (MainApplication.currentUser != null) {
            if (MainApplication.currentUser.avatar_id == 20001) {
                avatarImage.setImageResource(R.drawable.box_image_avator_boy_3);
                findView(R.id.teach_layout).setBackgroundResource(R.drawable.teach_bg_nan);
            } else {
                avatarImage.setImageResource(R.drawable.box_image_avator_girl_3);
                findView(R.id.teach_layout).setBackgroundResource(R.drawable.teach_bg_nv);
            }
        }

        translationText.setOnClickListener(this);

        // Lets long recognized or translated text scroll inside the fixed-size boxes.
        inputText.setMovementMethod(ScrollingMovementMethod.getInstance());
        translationText.setMovementMethod(ScrollingMovementMethod.getInstance());
        // 初始化录音按钮
        recordButton = (ImageView) findView(R.id.btn_record);
        recordButton.setOnClickListener(this);
        findView(R.id.btn_back).setOnClickListener(this);
        findView(R.id.btn_help).setOnClickListener(this);
        findView(R.id.btn_history).setOnClickListener(this);
        findView(R.id.btn_share).setOnClickListener(this);
    }

    private void initSpeechEngines() {
        // The Baidu path wires its own listeners here, once per activity. The iFlytek path instead
        // passes a new listener on every startListening call.
        if (engine.equals("baidu")) {
            BaiduSpeechHelper.initRecognizer(this);
            BaiduSpeechHelper.initTts(this);
            BaiduSpeechHelper.recognizer.setRecognitionListener(new RecognitionListener() {
                @Override
                public void onResults(Bundle results) {
                    // Only the first candidate in the result list is shown and translated; any
                    // other candidates are ignored.
                    ArrayList<String> thisResults = results.getStringArrayList("results_recognition");

                    inputText.setText(thisResults.get(0));
                    translate(thisResults.get(0));
                }

                @Override
                public void onRmsChanged(float rmsdB) {
                }

                @Override
                public void onReadyForSpeech(Bundle params) {
                }

                @Override
                public void onPartialResults(Bundle partialResults) {

                }

                @Override
                public void onEvent(int eventType, Bundle params) {

                }

                @Override
                public void onError(int error) {
                    StringBuilder sb = new StringBuilder();
                    // Maps platform SpeechRecognizer error codes to messages. A code not listed
                    // leaves the builder empty, so the toast shows only ":" followed by the code.
                    switch (error) {
                        case SpeechRecognizer.ERROR_AUDIO:
                            sb.append("音频问题");
                            break;
                        case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                            sb.append("没有语音输入");
                            break;
                        case SpeechRecognizer.ERROR_CLIENT:
                            sb.append("其它客户端错误");
                            break;
                        case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
                            sb.append("权限不足");
                            break;
                        case SpeechRecognizer.ERROR_NETWORK:
                            sb.append("网络问题");
                            break;
                        case SpeechRecognizer.ERROR_NO_MATCH:
                            sb.append("没有匹配的识别结果");
                            break;
                        case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
                            sb.append("引擎忙");
                            break;
                        case SpeechRecognizer.ERROR_SERVER:
                            sb.append("服务端错误");
                            break;
                        case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
                            sb.append("连接超时");
                            break;
                    }
                    ToastUtil.show(sb.append(":" + error).toString());

                }

                @Override
                public void onEndOfSpeech() {
                    ToastUtil.show("结束说话");
                    // End of speech stops the session UI and the recognizer, so the user does not
                    // have to tap the button again.
                    stopRecording();
                }

                @Override
                public void onBeginningOfSpeech() {
                    ToastUtil.show("开始说话");
                }

                @Override
                public void onBufferReceived(byte[] buffer) {

                }
            });
            BaiduSpeechHelper.tts.setSpeechSynthesizerListener(new com.baidu.tts.client.SpeechSynthesizerListener() {
                @Override
                public void onError(String s, com.baidu.tts.client.SpeechError error) {

                }

                @Override
                public void onSynthesizeStart(String s) {

                }

                @Override
                public void onSynthesizeFinish(String s) {

                }

                @Override
                public void onSpeechStart(String s) {

                }

                @Override
                public void onSynthesizeDataArrived(String s, byte[] bytes, int i) {

                }

                @Override
                public void onSpeechProgressChanged(String s, int i) {

                }

                @Override
                public void onSpeechFinish(String s) {

                }
            });
        } else if (engine.equals("xf")) {
            // Only the engines are initialized here; the recognition listener is supplied per
            // session in startXunfeiListening.
            IflySpeechHelper.initRecognizer();
            IflySpeechHelper.initSynthesizer();
        }
    }

    private void initShareDialog() {
        // The anonymous subclass sends the platform chosen in the dialog back to this activity's
        // share method.
        shareDialog = new ShareDialog(this, "小外教分享", LayoutInflaterProvider.getString(R.string.share_content), false) {
            @Override
            public void share(SHARE_MEDIA platform) {
                ChatNewActivity.this.share(platform);
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The flag is stored under the class's simple name, so the tips dialog appears on the
        // first resume only and never again after the flag is written.
        if (!PreferenceStore.getInstance().getBoolean(this.getClass().getSimpleName(), false)) {
            showTipsDialog();
            PreferenceStore.getInstance().putBoolean(this.getClass().getSimpleName(), true);
        }
    }

    private void showTipsDialog() {
        // A full-screen-styled AlertDialog whose default content is replaced by the tips layout
        // once the window exists after show().
        final Dialog dialog = new AlertDialog.Builder(this, R.style.Dialog_FullScreen).create();
        View layout = LayoutInflaterProvider.getInflater().inflate(R.layout.dialog_chat_tips, null);
        layout.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // The width and height below then override MATCH_PARENT with the screen's short
        // and long sides.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        layoutParams.width = DisplayUtils.shortSide;
        layoutParams.height = DisplayUtils.longSide;
        window.setAttributes(layoutParams);
        window.setContentView(layout);
        // Touches outside the dialog do not dismiss it; only the close button in the layout does.
        dialog.setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels recognition and synthesis so nothing keeps listening or speaking while the
        // screen is not in front.
        cancelSpeech();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the selected engine, then posts the event so listeners elsewhere can react to the
        // translate report.
        releaseSpeech();
        EventBus2.post(new TranslateReportEvent());
    }

    @Override
    public void onClick(final View v) {
        if (v.getId() == R.id.btn_back) {
            onBackPressed();
        } else if (v.getId() == R.id.btn_help) {

            showTipsDialog();
        } else if (v.getId() == R.id.btn_history) {
            startActivity(new Intent(this, TranslateHistoryActivity.class));
        } else if (v.getId() == R.id.btn_record) {
            if (idle) {
                // The check key "Limit_WaiJiao" guards a daily quota; once it fails, the VIP
                // dialog opens instead of recording.
                if (VipManager.checkDailyLimit("Limit_WaiJiao")) {
                    Analytics.onEvent(this, "bluefat_record_begin");
                    Analytics.onEvent(this, "bluefat_record");
                    startRecording();
                } else {
                    new VipDialog(this).show();
                }
            } else {
                Analytics.onEvent(this, "bluefat_record_stop");
                Analytics.onEvent(this, "record_stop");
                stopRecording();
            }
        } else if (v.getId() == R.id.tv_trans) {
            speakTranslation();
        } else if (v.getId() == R.id.btn_share) {
            // Snapshots the trimmed texts of both boxes; sharing needs both to be non-empty,
            // otherwise a toast asks for voice input first.
            chineseText = inputText.getText().toString().trim();
            englishText = translationText.getText().toString().trim();
            if (!TextUtils.isEmpty(chineseText) && !TextUtils.isEmpty(englishText)) {
                shareDialog.show();
            } else {
                ToastUtil.show("请先进行语音输入");
            }
        }
    }

    private void resetRecording() {
    }

    private void prepareRecording() {

    }

    /**
     * Checks the network first; without it, no UI changes and the retry dialog offers to call this
     * method again.
     */
    private void startRecording() {
        if (!LoginRequest.isNetworkAvailable(this)) {
            showRetryDialog();
            return;
        }

        prepareRecording();
        recordButton.setImageResource(R.drawable.dub_button_record_stop);
        recordButton.startAnimation(AnimationUtils.loadAnimation(this, R.anim.breath_zoomin));
        voiceLine.setVisibility(View.VISIBLE);
        inputText.setText("");
        // Clears the shared sentence map so results from an earlier session are not joined into
        // this one.
        sentenceResults.clear();

        // Set before listening starts, so a tap while recognition is running goes to
        // stopRecording.
        idle = false;
        startListening();
    }

    /**
     * Reached from the stop button, from both engines' end-of-speech callbacks and from the
     * iFlytek error callback. It stops rather than cancels, so a final result for audio already
     * captured can still arrive and be translated.
     */
    private void stopRecording() {
        resetRecording();
        recordButton.clearAnimation();
        recordButton.setImageResource(R.drawable.dub_button_record_start);
        voiceLine.setVisibility(View.INVISIBLE);
        idle = true;
        stopListening();
    }

    /**
     * A new listener is passed on every session. Its callbacks update the voice line, collect
     * per-sentence results into sentenceResults and end the session.
     */
    private void startXunfeiListening() {
        IflySpeechHelper.recognizer
                .startListening(new RecognizerListener() {

                    @Override
                    public void onVolumeChanged(int volume, byte[] data) {
                        // The volume level drives the waveform view, which startRecording made
                        // visible.
                        voiceLine.setVolume(volume);
                    }

                    @Override
                    public void onBeginOfSpeech() {
                    }

                    @Override
                    public void onEndOfSpeech() {
                        stopRecording();
                    }

                    @Override
                    public void onResult(RecognizerResult results, boolean isLast) {
                        //因为每一个sentece是一次性触发，所以对于一段对话，可以存储每一个sentence的结果；
                        String text = IatResultParser.parse(results.getResultString());
                        // The "sn" field of each result's JSON is the map key. If parsing fails,
                        // sn stays null and those results share one null key, each replacing the
                        // last.
                        String sn = null;
                        try {
                            JSONObject resultJson = new JSONObject(results.getResultString());
                            sn = resultJson.optString("sn");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        sentenceResults.put(sn, text);
                        // Results are only stored until the last one arrives, so translation runs
                        // once per session. For example, sn "1" gives "A" and sn "2" gives "B",
                        // then isLast shows and translates "AB".
                        if (isLast) {
                            showRecognizedResults();
                        }
                    }

                    @Override
                    public void onError(SpeechError error) {
                        // Shows the engine's message and resets the button and waveform to the
                        // idle state.
                        ToastUtil.show(error.getMessage());
                        stopRecording();
                    }

                    @Override
                    public void onEvent(int eventType, int arg1, int arg2,
                                        Bundle obj) {
                    }
                });
    }

    /**
     * The String parameters shadow the TextView fields of the same names; here they hold the
     * source Chinese and the English result. Setting tts_audio_path makes the synthesizer write
     * its audio to cachePath.
     */
    private void synthesizeAndPlay(final String inputText, final String translationText, String cachePath) {
        // 合成的音频保存到缓存文件夹
        IflySpeechHelper.synthesizer.setParameter("tts_audio_path", cachePath);
        IflySpeechHelper.synthesizer.startSpeaking(translationText, new SynthesizerListener() {

            @Override
            public void onSpeakBegin() {

            }

            @Override
            public void onSpeakPaused() {

            }

            @Override
            public void onSpeakResumed() {

            }

            @Override
            public void onCompleted(SpeechError error) {

            }

            @Override
            public void onBufferProgress(int progress, int beginPos, int endPos, String message) {

            }

            @Override
            public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

            }

            @Override
            public void onSpeakProgress(int progress, int beginPos, int endPos) {
            }
        });
        // Runs right after startSpeaking returns, without waiting for onCompleted. The translate
        // report task is then counted once per translation.
        saveTranslationCache(inputText, translationText, cachePath);

        ((TranslateReportTask) ReportTaskProvider.getTask(ReportTaskProvider.TYPE_TRANSLATE)).increment();
    }

    /**
     * Replays whatever English is currently in the translation box and does not add a cache entry.
     */
    private void speakTranslationXunfei() {
        IflySpeechHelper.synthesizer.startSpeaking(translationText.getText().toString(), new SynthesizerListener() {
            @Override
            public void onSpeakBegin() {

            }

            @Override
            public void onBufferProgress(int arg0, int arg1, int arg2, String arg3) {
            }

            @Override
            public void onCompleted(SpeechError arg0) {
            }

            @Override
            public void onEvent(int arg0, int arg1, int arg2, Bundle obj) {
            }

            @Override
            public void onSpeakPaused() {
            }

            @Override
            public void onSpeakProgress(int arg0, int arg1, int arg2) {
            }

            @Override
            public void onSpeakResumed() {
            }

        });
    }

    /**
     * The recognition language goes in as an intent extra; results come back through the listener
     * set in initSpeechEngines.
     */
    private void startBaiduListening() {
        Intent contextIntent = new Intent();
        putLanguageExtra(contextIntent);
        BaiduSpeechHelper.recognizer.startListening(contextIntent);
    }

    private void speakTranslationBaidu() {
        BaiduSpeechHelper.tts.speak(translationText.getText().toString());
    }

    private void putLanguageExtra(Intent contextIntent) {
        contextIntent.putExtra("language", "cmn-Hans-CN"); // BCP-47：简体中文普通话
    }

    /**
     * Dispatches on engine; the four methods below follow the same "baidu" or "xf" pattern.
     */
    private void startListening() {
        if (engine.equals("baidu")) {
            startBaiduListening();
        } else if (engine.equals("xf")) {
            startXunfeiListening();
        }
    }

    private void speakTranslation() {
        if (engine.equals("baidu")) {
            speakTranslationBaidu();
        } else if (engine.equals("xf")) {
            speakTranslationXunfei();
        }
    }

    private void stopListening() {
        if (engine.equals("baidu")) {
            BaiduSpeechHelper.recognizer.stopListening();
        } else if (engine.equals("xf")) {
            IflySpeechHelper.recognizer.stopListening();
        }
    }

    /**
     * Cancels both the recognizer and the speech output of the selected engine, unlike
     * stopListening, which touches only the recognizer.
     */
    private void cancelSpeech() {
        if (engine.equals("baidu")) {
            BaiduSpeechHelper.recognizer.cancel();
            BaiduSpeechHelper.tts.stop();
        } else if (engine.equals("xf")) {
            IflySpeechHelper.recognizer.cancel();
            IflySpeechHelper.synthesizer.stopSpeaking();
        }
    }

    private void releaseSpeech() {
        if (engine.equals("baidu")) {
            BaiduSpeechHelper.release();
        } else if (engine.equals("xf")) {
            IflySpeechHelper.destroyAll();
        }
    }

    /**
     * Joins every stored sentence in insertion order with no separator, shows the result and
     * translates it. An empty map yields an empty string, which is still sent.
     */
    public void showRecognizedResults() {

        //遍历sentenceResults，显示结果
        StringBuffer sb = new StringBuffer();
        for (String sn : sentenceResults.keySet()) {
            sb.append(sentenceResults.get(sn));
        }
        inputText.setText(sb.toString());
        translate(sb.toString());
    }

    /**
     * Posts action=translate with the Chinese as "cn" and parses the reply into TranslateResult.
     * Errors are shown to the user through setShowError(true).
     */
    private void translate(final String text) {
        HttpRequestBuilder.create(this, HttpRequestBuilder.TYPE_POST, ApiConfig.HIMI_URL)
                .showLoading(false)
                .setType(new com.google.gson.reflect.TypeToken<TranslateResult>() {
                }.getType())
                .setParams("action", "translate", "cn", text)
                .subscribe(new ResponseCallback() {

                    @Override
                    public void onSuccess(Object result) {
                        onTranslated((TranslateResult) result);
                    }

                    // Calls the base onSuccess first, then shows result.en and synthesizes it.
                    public void onTranslated(TranslateResult result) {
                        super.onSuccess(result);
                        translationText.setText(result.en);
                        // The audio file is named from the current time in milliseconds, e.g.
                        // "msc/123456.wav". Through getBaseName the same name keys the translate
                        // cache entry, which lets eviction delete the matching ".wav".
                        synthesizeAndPlay(text, result.en, CacheDirs.getCachePath("msc/" + System.currentTimeMillis() + ".wav"));
                    }
                }.setShowError(true));
    }

    /**
     * Saves nothing unless the translate cache directory already exists and can be listed. Each
     * entry is a fastjson-encoded StringTriple of Chinese, English and audio path.
     */
    private void saveTranslationCache(final String cn, final String en, final String cachePath) {
        File dir = new File(CacheDirs.translateDir);
        if (dir.exists() && dir.isDirectory()) {
            String[] children = dir.list();
            if (children == null) {
                return;
            }
            // Arrays.asList gives a fixed-size view that can still be sorted in place, which the
            // eviction branch does.
            List<String> items = Arrays.asList(children);
            // Below 50 entries the new one is just added.
            if (items.size() < 50) {
                CacheManager.getInstance().save("translate/" + CacheDirs.getBaseName(cachePath), com.alibaba.fastjson.JSONObject.toJSONString(new StringTriple(cn, en, cachePath)));
            } else {
                // 记录已满时，删除时间最早的一条
                Collections.sort(items, new Comparator<String>() {
                    @Override
                    public int compare(String lhs, String rhs) {
                        return (Long.parseLong(lhs) < Long.parseLong(rhs)) ? -1 : 1;
                    }
                });
                CacheManager.getInstance().delete("translate/" + items.get(0));
                CacheManager.getInstance().delete("msc/" + items.get(0) + ".wav");
                CacheManager.getInstance().save("translate/" + CacheDirs.getBaseName(cachePath), com.alibaba.fastjson.JSONObject.toJSONString(new StringTriple(cn, en, cachePath)));
            }
        }
    }

    /**
     * The analytics event fires on every share attempt, whether or not a request follows.
     */
    private void share(final SHARE_MEDIA platform) {
        Analytics.onEvent(this, "share_xiaowaijiao_click");
        // Reuses the cached share info only when both texts match the pair it was fetched for and
        // a result exists.
        if (lastSharedChinese.equals(chineseText) && lastSharedEnglish.equals(englishText) && shareInfo != null) {
            ShareHelper.share2(this, platform, shareInfo.title, shareInfo.content, shareInfo.share_link, 1);
        } else {
            // Asks the server for share content built from the English and Chinese texts.
            PlainRequest.create(this, HttpRequestBuilder.TYPE_POST, ApiConfig.DIANDU_URL)
                    .setType(new com.google.gson.reflect.TypeToken<ShareInfo>() {
                    }.getType())
                    .setParams("action", "share_translate", "en", englishText, "cn", chineseText)
                    .subscribe(new ResponseCallback() {
                        @Override
                        public void onSuccess(Object result) {
                            onShareInfoLoaded((ShareInfo) result);
                        }

                        public void onShareInfoLoaded(ShareInfo result) {
                            super.onSuccess(result);
                            // The pair is recorded even when the result is null; the shareInfo !=
                            // null test above then makes the next attempt request again.
                            lastSharedEnglish = englishText;
                            lastSharedChinese = chineseText;
                            shareInfo = result;
                            if (shareInfo != null) {
                                ShareHelper.share2(ChatNewActivity.this, platform, shareInfo.title, shareInfo.content, shareInfo.share_link, 1);
                            }
                        }
                    });
        }
    }

    @Override
    protected boolean useBaseBehavior() {
        return false;
    }

    /**
     * The dialog is built once and reused. Its button dismisses it and calls startRecording, which
     * checks the network again and can show the dialog again.
     */
    private void showRetryDialog() {
        if (retryDialog == null) {
            retryDialog = DialogUtils.showRetryDialog(this,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            retryDialog.dismiss();
                            startRecording();
                        }
                    });
        } else {
            retryDialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands activity results to UMShareAPI so share callbacks from other apps reach the share
        // SDK.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
