/*
 * Shows a page's quiz sentences as a scrolling list in which the user hears each sentence's slice
 * of a source recording, records their own reading, and gets a pronunciation score with per-word
 * colouring. onCreate reads the intent extras, picks the layout and orientation, and initQuiz
 * builds QuizAdapter, then taps row 0 after 500 ms. Choosing a row goes through selectItem, which
 * marks it active, scrolls it to the top, cancels any evaluation and calls playQuiz;
 * segmentEndRunnable, posted on handler, later ends the segment and marks the row done in doneMap.
 * Scored recordings stay in the dub cache directory under a name that carries the score, so they
 * survive restarts. The scores array feeds checkAllPassed, which in task mode sets finished once
 * the integer average reaches 60.
 */
package com.syridex.corenew.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.syridex.util.CacheDirs;
import com.syridex.util.DisplayUtils;
import com.syridex.util.LayoutInflaterProvider;
import com.syridex.core.CoreApplication;
import com.syridex.core.ToastUtil;
import com.syridex.core.activity.BaseActivity;
import com.syridex.core.adapter.ViewHolder;
import com.syridex.core.analytics.Analytics;
import com.syridex.core.bean.RawBook;
import com.syridex.core.ise.entity.WordScore;
import com.syridex.core.ise.parser.ResultParser;
import com.syridex.core.ise.result.EvaluationResult;
import com.syridex.core.sound.SoundManager;
import com.syridex.core.util.AnimUtils;
import com.syridex.core.util.DialogUtils;
import com.syridex.core.util.IflySpeechHelper;
import com.syridex.core.util.ImageLoader;
import com.syridex.core.util.IntentHelper;
import com.syridex.core.util.StoragePaths;
import com.syridex.core.util.FontUtils;
import com.syridex.corenew.R;
import com.syridex.corenew.bean.ShareInfo;
import com.syridex.corenew.dialog.ShareDialog;
import com.syridex.corenew.dialog.VipDialog;
import com.syridex.corenew.user.ReportTaskProvider;
import com.syridex.corenew.user.report.QuizReportTask;
import com.syridex.corenew.websocket.ShareHelper;
import com.syridex.corenew.websocket.VipManager;
import com.syridex.download.ApiConfig;
import com.syridex.download.HttpRequestBuilder;
import com.syridex.download.PlainRequest;
import com.syridex.rx.EventBus;
import com.syridex.rx.ResponseCallback;
import com.syridex.rx.event.PlayEvent;
import com.iflytek.cloud.EvaluatorListener;
import com.iflytek.cloud.EvaluatorResult;
import com.iflytek.cloud.SpeechError;
import com.umeng.socialize.UMShareAPI;

import com.umeng.socialize.bean.SHARE_MEDIA;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class DubbingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The TYPE_ constants say where the source audio comes from and are compared against dubType;
     * the STATE_ constants drive the play, pause and resume toggle for the user's own recording.
     */
    public static final int TYPE_FOLDER = 0;
    public static final int TYPE_URL = 1;
    public static final int TYPE_AUDIO_FILE = 2;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PLAYING = 1;
    public static final int STATE_PAUSED = 2;

    public static final String TAG = DubbingActivity.class.getSimpleName();

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private QuizAdapter quizAdapter;
    private RawBook.QuizData quizData;
    /**
     * Score per list position. The adapter constructor seeds it from each quiz's own score, and
     * each finished evaluation overwrites that position; checkAllPassed averages every entry,
     * including rows not yet recorded.
     */
    private SparseArray<Integer> scores = new SparseArray<>();
    /**
     * Per-position flag that is false while that row's source segment is playing. The adapter
     * constructor seeds every position with true, playQuiz clears it, and segmentEndRunnable or
     * selectItem sets it again.
     */
    private SparseArray<Boolean> doneMap = new SparseArray<>();
    /**
     * Starting at -1 makes the first tap on any row differ from the selection, so that tap goes
     * through selectItem.
     */
    private int selectedIndex = -1;
    private MediaPlayer mediaPlayer;
    /**
     * Tracks only playback of the user's recording. It is shared by all rows, and playQuiz resets
     * it to STATE_IDLE whenever a new segment starts.
     */
    private int playState;
    /**
     * Length of the segment now playing, taken from quiz.audio end minus begin. Both the PlayEvent
     * consumer and playQuiz use it as a delay in milliseconds.
     */
    private int durationMs = 0;
    /**
     * finished is set by checkAllPassed and turns close and back into "open the task screen"
     * instead of the confirm dialog. pendingScroll asks ScrollListener to finish aligning a row
     * that was below the visible range.
     */
    private boolean finished, pendingScroll = false;
    private ImageView closeButton;
    private ShareDialog shareDialog;
    private String shareEn;
    private String shareCn;
    private String pageTitle, pageNumber;
    private int shareScore;
    private Dialog tipsDialog;
    private View rootView;
    private AudioManager audioManager;
    /**
     * Music-stream volume captured at creation. It is restored before source playback, before
     * recording and in onPause, while playing the user's own recording raises the stream to 15.
     */
    private int originalVolume;
    private int taskId;
    private int dubType;
    private String folderPath, audioPath, backgroundImg, sourceFrom;
    private int scrollTarget = 0;
    private ShareInfo shareInfo;
    /**
     * Replaced on every playQuiz call that has audio, so it only ever refers to the latest
     * segment; removeCallbacks on it cannot reach an earlier one.
     */
    private Runnable segmentEndRunnable;
    private Disposable eventSubscription;

    /**
     * Created on the thread that builds the activity, so posted runnables run on the main thread.
     * It carries the row-0 auto-tap and the segment-end runnables, and
     * removeCallbacksAndMessages(null) clears both kinds at once.
     */
    Handler handler = new Handler() {
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        taskId = getIntent().getIntExtra("task_id", 0);
        dubType = getIntent().getIntExtra("dub_type", 0);
        quizData = getIntent().getParcelableExtra("QuizData");
        folderPath = getIntent().getStringExtra("folder_path");
        audioPath = getIntent().getStringExtra("audio_path");
        backgroundImg = getIntent().getStringExtra("background_img");
        sourceFrom = getIntent().getStringExtra("source_from");
        pageTitle = getIntent().getStringExtra("title");
        pageNumber = getIntent().getStringExtra("p");
        // Saving the starting volume here lets later code reset the stream after it has been
        // forced to 15.
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        originalVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Without quiz data the activity finishes before any layout or evaluator is set up.
        if (quizData == null) {
            ToastUtil.show("数据传输错误...");
            finish();
            return;
        }
        // The dsn layout is set first and replaced only in the branch below. Example: dubType 1
        // with taskId 0 gives the portrait jz layout, while dubType 1 with taskId 7, or any other
        // type, keeps dsn in landscape.
        setContentView(R.layout.activity_dubbing_dsn);

        if (dubType == TYPE_URL&&taskId<=0) {
            setContentView(R.layout.activity_dubbing_jz);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        // The shared evaluator must exist before rows are bound, because bindHolder asks it
        // whether an evaluation is running for the active row.
        IflySpeechHelper.initEvaluator();
        initViews();
        initShareDialog();
        // initQuiz uses recyclerView and layoutManager, so it has to run after initViews.
        initQuiz();
        // Schedules the end of the current segment relative to when playback actually started
        eventSubscription = EventBus.getInstance().observe(PlayEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<PlayEvent>() {
                    @Override
                    public void accept(PlayEvent event) throws Exception {
                        // The delay is the segment length minus the time already spent since
                        // playback started. Example: a 3000 ms segment whose event arrives 200 ms
                        // late ends 2800 ms later. In TYPE_URL, playQuiz does not post
                        // segmentEndRunnable itself, so this is what schedules the end of the
                        // segment. A late event gives a negative delay, and the runnable runs at
                        // once.
                        handler.postDelayed(segmentEndRunnable, durationMs - (System.currentTimeMillis() - event.startTime));
                    }
                });
        // These clips are played on the record tap and after scoring; onDestroy unloads the same
        // three names.
        SoundManager.instance().preload("sound/bad.m4a");
        SoundManager.instance().preload("sound/wow.mp3");
        SoundManager.instance().preload("sound/click.m4a");
        Analytics.onEvent(this, "tap_talk");

    }

    private void initViews() {
        rootView = findView(R.id.view_root);
        closeButton = (ImageView) findView(R.id.btn_close);
        recyclerView = (RecyclerView) findView(R.id.sentence_list);
        layoutManager = new LinearLayoutManager(this);
        // With no view cache, rows that scroll back into view are rebound, so their buttons are
        // rebuilt from activeMap and the cache files instead of reusing stale state.
        recyclerView.setItemViewCacheSize(0);
        recyclerView.setLayoutManager(layoutManager);
        // Adds a 10 dp gap under every row; see SpaceItemDecoration.
        recyclerView.addItemDecoration(new SpaceItemDecoration(DisplayUtils.dpToPx(10)));
        findView(R.id.btn_close).setOnClickListener(this);
        // The iv_back view is made visible only in task mode, but the background image below is
        // loaded into it whenever one is given.
        if (taskId > 0) {
            findView(R.id.iv_back).setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(backgroundImg)) {
            ImageLoader.display(backgroundImg, (ImageView) findViewById(R.id.iv_back));
        }
    }

    private void initShareDialog() {
        // The dialog only collects the chosen platform; the content is built in share() from the
        // fields set by the row's share button.
        shareDialog = new ShareDialog(DubbingActivity.this, "口语评测分享",
                LayoutInflaterProvider.getString(R.string.share_content), false) {
            @Override
            public void share(SHARE_MEDIA media) {
                DubbingActivity.this.share(media);
            }
        };
    }

    /**
     * Posts the sentence, translation, page title, "n/total" position and score that the row's
     * share button stored just before opening the dialog. The server replies with a title, text
     * and link for ShareHelper. If the reply is null, nothing is shared.
     */
    private void share(final SHARE_MEDIA media) {
        Analytics.onEvent(this, "share_kouyupingce_click");
        HttpRequestBuilder.create(this, HttpRequestBuilder.TYPE_POST, ApiConfig.DIANDU_URL)
                .setType(new com.google.gson.reflect.TypeToken<ShareInfo>() {
                }.getType())
                .setParams("action", "share_quiz",
                        "en", shareEn,
                        "cn", shareCn,
                        "title", pageTitle,
                        "page", pageNumber,
                        "score", String.valueOf(shareScore)
                )
                .subscribe(new ResponseCallback<ShareInfo>() {
                    @Override
                    public void onSuccess(ShareInfo data) {
                        super.onSuccess(data);
                        shareInfo = data;
                        if (shareInfo != null) {
                            ShareHelper.share2(DubbingActivity.this, media, shareInfo.title, shareInfo.content, shareInfo.share_link, 2);
                        }
                    }
                });
    }

    private void initQuiz() {
        // With a null page_quiz no adapter is attached and the list stays empty. A second call
        // reuses the existing adapter and only swaps its list.
        if (quizData.page_quiz != null) {
            if (quizAdapter == null) {
                quizAdapter = new QuizAdapter(quizData.page_quiz);
                recyclerView.setAdapter(quizAdapter);
                quizAdapter.setListener(new QuizItemClickListener() {
                    @Override
                    public void onItemClick(View view, final int position) {
                        // Tapping the row that is already selected does nothing here. Pending
                        // callbacks are dropped first so an old segment end or the auto-tap cannot
                        // fire against the new selection. selectedIndex is updated only after
                        // selectItem returns, so inside it selectedIndex still names the previous
                        // row.
                        if (selectedIndex != position) {
                            handler.removeCallbacksAndMessages(null);
                            selectItem(position);
                        }
                        selectedIndex = position;

                    }
                });
                recyclerView.addOnScrollListener(new ScrollListener());
            } else {
                quizAdapter.setQuizzes(quizData.page_quiz);
            }
            // The 500 ms delay gives the list time to lay out row 0. The tap then goes through the
            // listener above with selectedIndex still -1, which starts the first sentence. It
            // fires only when that row exists and audioPlayer is set.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (layoutManager.findViewByPosition(0)!= null && audioPlayer != null) {
                        layoutManager.findViewByPosition(0).performClick();
                    }
                }
            }, 500);
        }
    }

    /**
     * Order matters: mark the row active, scroll it into place, cancel any evaluation of the
     * previous row, close out the previous segment, and only then start the new one.
     */
    private void selectItem(final int position) {

        selectedPosition = position;
        quizAdapter.markActive(position);
        // The 20 ms delay lets the relayout triggered by markActive's notifyDataSetChanged happen
        // before child positions are measured.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollToPosition(position);
            }
        }, 20);
        if (IflySpeechHelper.evaluator != null) {
            IflySpeechHelper.evaluator.cancel();
        }
        // If the previous row's segment is still playing, its end runnable is removed and that
        // row, which selectedIndex still names, is marked done. Otherwise hasUnfinished would keep
        // blocking replays forever.
        if (hasUnfinished()) {
            handler.removeCallbacks(segmentEndRunnable);
            doneMap.put(selectedIndex, true);
        }

        playQuiz(position);

    }

    /**
     * Brings the row to the top of the list. Example with rows 3 to 7 visible: target 5 is child 2
     * and is smooth-scrolled up by its top offset. Target 1 jumps directly. Target 10 jumps only
     * until it is on screen, so pendingScroll lets ScrollListener align it.
     */
    private void scrollToPosition(int position) {
        int firstItem;
        int lastItem;

        try {
            firstItem = layoutManager.findFirstVisibleItemPosition();
            lastItem = layoutManager.findLastVisibleItemPosition();
            if (position < firstItem) {
                this.recyclerView.scrollToPosition(position);
            } else if (position <= lastItem) {
                int top = this.recyclerView.getChildAt(position - firstItem).getTop();
                this.recyclerView.smoothScrollBy(0, top);
            } else {
                this.recyclerView.scrollToPosition(position);
                scrollTarget = position;
                pendingScroll = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both callbacks clear pendingScroll before acting, so whichever fires first does the
     * alignment and the other skips it. The bounds check on n skips the alignment when the target
     * is no longer among the laid-out children.
     */
    class ScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (pendingScroll && newState == RecyclerView.SCROLL_STATE_IDLE) {
                pendingScroll = false;
                int n = scrollTarget - layoutManager.findFirstVisibleItemPosition();
                if (n >= 0 && n < DubbingActivity.this.recyclerView.getChildCount()) {
                    DubbingActivity.this.recyclerView.smoothScrollBy(0, DubbingActivity.this.recyclerView.getChildAt(n).getTop());
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (pendingScroll) {
                pendingScroll = false;
                int n = scrollTarget - layoutManager.findFirstVisibleItemPosition();
                if (n >= 0 && n < DubbingActivity.this.recyclerView.getChildCount()) {
                    DubbingActivity.this.recyclerView.scrollBy(0, DubbingActivity.this.recyclerView.getChildAt(n).getTop());
                }
            }

        }
    }

    private int selectedPosition;


    public interface QuizItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Binds one row per quiz sentence. activeMap holds which single row is expanded, and one fade
     * animation instance is shared by every row's blinking buttons.
     */
    public class QuizAdapter extends RecyclerView.Adapter {
        List<RawBook.QuizData.PageQuiz> quizzes;
        SparseArray<Boolean> activeMap = new SparseArray<>();
        private QuizItemClickListener listener;
        Animation fadeAnim;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((ViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }


        /**
         * Seeds activeMap, doneMap and scores for positions 0 to size-1. Later code reads these by
         * position, so the list size fixes their key range.
         */
        public QuizAdapter(List<RawBook.QuizData.PageQuiz> quizzes) {
            this.quizzes = quizzes;
            fadeAnim = AnimationUtils.loadAnimation(CoreApplication.appContext, R.anim.fade_anim);
            for (int i = 0; i < quizzes.size(); i++) {
                activeMap.put(i, false);
                doneMap.put(i, true);
                scores.put(i, quizzes.get(i).score);

            }
        }

        /**
         * TYPE_FOLDER rows use the dsn item layout and every other type uses jz. The position is
         * read from the holder at click time because holders are reused for different rows.
         */
        public ViewHolder createHolder(ViewGroup parent, int viewType) {
            final View itemView;
            if (dubType == TYPE_FOLDER) {
                itemView = LayoutInflater.from(CoreApplication.appContext).inflate(R.layout.dubbing_list_item_dsn, parent, false);

            } else {
                itemView = LayoutInflater.from(CoreApplication.appContext).inflate(R.layout.dubbing_list_item_jz, parent, false);
            }
            final ViewHolder holder = new ViewHolder(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(itemView, holder.getAdapterPosition());
                    }
                }
            });
            return holder;
        }

        /**
         * The active row shows the operate controls with the record button. Play, the large score
         * and share appear only when a scored recording exists in the cache. Inactive rows
         * collapse the controls, reset the play icon, and show the small score when a recording
         * exists.
         */
        public void bindHolder(final ViewHolder holder, final int position) {
            final RawBook.QuizData.PageQuiz quiz = quizzes.get(position);
            // The evaluator writes the raw recording here as "id.wav". After scoring it becomes
            // "id_score.wav"; for example, id 12 with score 85 becomes "12_85.wav". Only the
            // renamed form starts with "id_", so a row counts as recorded only after it has been
            // scored.
            final String wavPath = StoragePaths.dubCachePath(quiz.id + ".wav");
            // Shows the position as "n/total", for example "3/10" for the third of ten sentences.
            holder.setText(R.id.tv_index, (position + 1) + "/" + quizzes.size());
            holder.setText(R.id.tv_en, quiz.en);
            holder.setText(R.id.tv_cn, Html.fromHtml(quiz.cn + " <font color='#d0d0d0'>[谷歌]</font>"));
            if (activeMap.get(position)) {
                holder.setVisibility(R.id.operate_layout, View.VISIBLE);
                holder.setVisibility(R.id.btn_record, View.VISIBLE);
                holder.setVisibility(R.id.btn_done, View.INVISIBLE);
                holder.setVisibility(R.id.tv_score_small, View.INVISIBLE);
                if (findRecordingName(quiz.id) == null || !new File(StoragePaths.dubCachePath(findRecordingName(quiz.id))).exists()) {
                    holder.setVisibility(R.id.btn_play, View.INVISIBLE);
                    holder.setVisibility(R.id.tv_score, View.INVISIBLE);
                    holder.setVisibility(R.id.btn_share, View.INVISIBLE);
                } else {
                    holder.setVisibility(R.id.btn_play, View.VISIBLE);
                    holder.setVisibility(R.id.tv_score, View.VISIBLE);
                    holder.setText(R.id.tv_score, String.valueOf(getSavedScore(quiz.id)));
                    holder.setVisibility(R.id.btn_share, View.VISIBLE);
                }
                // The spinner follows the shared evaluator, so rebinding the active row during
                // scoring keeps it spinning.
                if (IflySpeechHelper.evaluator.isEvaluating()) {
                    holder.getView(R.id.im_loading).setVisibility(View.VISIBLE);
                    holder.getView(R.id.im_loading).startAnimation(AnimUtils.createRotation(800));
                } else {
                    holder.getView(R.id.im_loading).clearAnimation();
                    holder.getView(R.id.im_loading).setVisibility(View.INVISIBLE);
                }
            } else {
                holder.setVisibility(R.id.operate_layout, View.GONE);
                holder.setVisibility(R.id.btn_share, View.INVISIBLE);
                holder.getView(R.id.btn_play).clearAnimation();
                holder.getView(R.id.btn_done).clearAnimation();
                holder.getImageView(R.id.btn_play).setImageResource(R.drawable.dub_button_play);
                if (findRecordingName(quiz.id) == null || !new File(StoragePaths.dubCachePath(findRecordingName(quiz.id))).exists()) {
                    holder.setVisibility(R.id.tv_score_small, View.INVISIBLE);
                } else {
                    holder.setVisibility(R.id.tv_score_small, View.VISIBLE);
                    holder.setText(R.id.tv_score_small, String.valueOf(getSavedScore(quiz.id)));
                }

            }

            // Tapping the text of another row selects it. Tapping the selected row replays its
            // segment, but only after any segment still playing has ended.
            holder.getView(R.id.ll_textArea).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (selectedIndex != position) {
                        selectItem(position);
                    } else {
                        if (hasUnfinished()) {
                            return;
                        }
                        holder.getView(R.id.btn_play).clearAnimation();
                        holder.setImageResource(R.id.btn_play, R.drawable.dub_button_play);
                        playQuiz(position);
                    }
                    selectedIndex = position;
                }
            });
           // Stores this row's text, its "n/total" position as pageNumber and its saved score for
           // share() before the dialog opens.
           holder.getView(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareEn = quiz.en;
                    shareCn = quiz.cn;
                    pageNumber = (position + 1) + "/" + quizzes.size();
                    shareScore = getSavedScore(quiz.id);
                    shareDialog.show();
                }
            });
            // Toggles playback of the user's scored recording: idle starts it, playing pauses it,
            // paused resumes it. The toggle is refused while an evaluation is running. A source
            // segment still playing is stopped first.
            holder.getView(R.id.btn_play).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SoundManager.instance().reset();
                    if (IflySpeechHelper.evaluator == null) {
                        IflySpeechHelper.initEvaluator();
                    }
                    if (IflySpeechHelper.evaluator != null && IflySpeechHelper.evaluator.isEvaluating()) {
                        ToastUtil.show("评测中，请稍后再试···");
                        return;
                    }
                    if (hasUnfinished() && audioPlayer != null) {
                        audioPlayer.stop();
                    }
                    // The stream is forced to 15 for the user's own voice; playQuiz, the record
                    // tap and onPause put it back to originalVolume.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 15, 0);
                    if (playState == STATE_IDLE) {
                        holder.setImageResource(R.id.btn_play, R.drawable.dub_button_stop);
                        holder.getView(R.id.btn_play).startAnimation(fadeAnim);
                        mediaPlayer = SoundManager.instance().play(StoragePaths.dubCachePath(findRecordingName(quiz.id)), false, false);
                        if (mediaPlayer != null) {
                            // On completion the icon and playState return to idle, so the next tap
                            // starts the recording from the beginning again.
                            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mediaPlayer) {
                                    holder.setImageResource(R.id.btn_play, R.drawable.dub_button_play);
                                    holder.getView(R.id.btn_play).clearAnimation();
                                    playState = STATE_IDLE;
                                }
                            });
                        }
                        playState = STATE_PLAYING;
                    } else if (playState == STATE_PLAYING) {
                        holder.setImageResource(R.id.btn_play, R.drawable.dub_button_play);
                        if (mediaPlayer != null) {
                            mediaPlayer.pause();
                        }
                        holder.getView(R.id.btn_play).clearAnimation();
                        playState = STATE_PAUSED;
                    } else if (playState == STATE_PAUSED) {
                        holder.setImageResource(R.id.btn_play, R.drawable.dub_button_stop);
                        holder.getView(R.id.btn_play).startAnimation(fadeAnim);
                        if (mediaPlayer != null) {
                            mediaPlayer.start();
                        }
                        playState = STATE_PLAYING;
                    }
                }
            });
            // Starts an evaluation for this row. The VIP dialog shows instead when the daily limit
            // check fails. Before recording it restores the volume, stops all sounds and stops the
            // source audio, then swaps record for the blinking done button.
            holder.getView(R.id.btn_record).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!VipManager.checkDailyLimit("Limit_WaiJiao")) {
                        new VipDialog(DubbingActivity.this).show();
                        return;
                    }
                    if (sourceFrom != null && sourceFrom.equals("diandu")) {
                        Analytics.onEvent(DubbingActivity.this, "easyreading_record");
                    } else {
                        Analytics.onEvent(DubbingActivity.this, "guidedreading_record");
                    }
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume, 0);
                    SoundManager.instance().playSound("sound/click.m4a");
                    SoundManager.instance().stopAll();
                    if (audioPlayer != null) {
                        audioPlayer.stop();
                    }
                    holder.setVisibility(R.id.btn_record, View.INVISIBLE);
                    holder.setVisibility(R.id.btn_done, View.VISIBLE);
                    holder.getView(R.id.btn_done).startAnimation(fadeAnim);
                    holder.setImageResource(R.id.btn_play, R.drawable.dub_button_play);
                    holder.getView(R.id.btn_play).clearAnimation();
                    if (IflySpeechHelper.evaluator == null) {
                        IflySpeechHelper.initEvaluator();
                    }
                    if (IflySpeechHelper.evaluator != null) {
                        // The evaluator saves the raw audio at wavPath ("id.wav"), which
                        // renameRecording later turns into the scored name.
                        IflySpeechHelper.evaluator.setParameter("ise_audio_path", wavPath);
                        IflySpeechHelper.evaluator.startEvaluating(quiz.en.replace("no.", "no!"), null, new EvaluatorListener() {

                            @Override
                            public void onVolumeChanged(int arg0, byte[] arg1) {

                            }

                            @Override
                            public void onResult(EvaluatorResult result, boolean end) {
                                Log.d(TAG, "evaluator result :" + end);
                                if (end) {
                                    holder.getView(R.id.im_loading).clearAnimation();
                                    holder.getView(R.id.im_loading).setVisibility(View.INVISIBLE);
                                    StringBuilder stringBuilder = new StringBuilder();
                                    stringBuilder.append(result.getResultString());
                                    if (!TextUtils.isEmpty(stringBuilder)) {
                                        EvaluationResult evaluationResult = new ResultParser().parse(stringBuilder.toString());
                                        holder.setVisibility(R.id.tv_score, View.VISIBLE);
                                        holder.setVisibility(R.id.btn_share, View.VISIBLE);
                                        int score = IflySpeechHelper.calculateScore(evaluationResult);
                                        ((QuizReportTask) ReportTaskProvider.getTask(ReportTaskProvider.TYPE_QUIZ)).increment(score);
                                        holder.setText(R.id.tv_score, String.valueOf(score));
                                        holder.setText(R.id.tv_en, buildColoredText(quiz.en, evaluationResult));
                                        if (score < 80) {
                                            SoundManager.instance().playSound("sound/bad.m4a");
                                        } else if (score >= 80) {
                                            SoundManager.instance().playSound("sound/wow.mp3");
                                        }
                                        // checkAllPassed runs only in task mode and only until
                                        // finished is set, so once a task counts as passed it
                                        // stays passed.
                                        scores.put(position, score);
                                        if (taskId > 0&&!finished) {
                                            checkAllPassed();
                                        }
                                        // Renaming runs after the score is known, so the row only
                                        // counts as recorded once it has a score.
                                        renameRecording(quiz.id, score);
                                    }
                                }

                            }

                            @Override
                            public void onError(SpeechError error) {
                                if (error != null) {
                                    ToastUtil.show("评测失败，请再试一次...");
                                    holder.getView(R.id.btn_done).clearAnimation();
                                    holder.setVisibility(R.id.btn_done, View.INVISIBLE);
                                    holder.setVisibility(R.id.btn_record, View.VISIBLE);
                                    holder.getView(R.id.im_loading).clearAnimation();
                                    holder.getView(R.id.im_loading).setVisibility(View.INVISIBLE);
                                    if (findRecordingName(quiz.id) != null && new File(StoragePaths.dubCachePath(findRecordingName(quiz.id))).exists()) {
                                        holder.setVisibility(R.id.tv_score, View.VISIBLE);
                                    }
                                } else {
                                    Log.d(TAG, "evaluator over");
                                }
                            }

                            @Override
                            public void onEvent(int arg0, int arg1, int arg2, Bundle arg3) {

                            }

                            @Override
                            public void onBeginOfSpeech() {
                                Log.d(TAG, "evaluator begin");
                            }

                            @Override
                            public void onEndOfSpeech() {
                                holder.getView(R.id.btn_done).clearAnimation();
                                holder.setVisibility(R.id.btn_done, View.INVISIBLE);
                                holder.setVisibility(R.id.btn_play, View.VISIBLE);
                                holder.setVisibility(R.id.btn_record, View.VISIBLE);
                                holder.setVisibility(R.id.tv_score, View.INVISIBLE);
                                holder.getView(R.id.im_loading).setVisibility(View.VISIBLE);
                                holder.getView(R.id.im_loading).startAnimation(AnimUtils.createRotation(800));
                                Log.d(TAG, "evaluator stoped");
                            }
                        });
                    }
                }
            });
            // Lets the user end the recording by hand. stopEvaluating leads on to onResult, so the
            // spinner starts here and is stopped there.
            holder.getView(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.getView(R.id.btn_done).clearAnimation();
                    holder.setVisibility(R.id.btn_done, View.INVISIBLE);
                    holder.setVisibility(R.id.btn_record, View.VISIBLE);
                    holder.setVisibility(R.id.btn_play, View.VISIBLE);
                    if (IflySpeechHelper.evaluator == null) {
                        IflySpeechHelper.initEvaluator();
                    }
                    if (IflySpeechHelper.evaluator != null) {
                        IflySpeechHelper.evaluator.stopEvaluating();
                    }
                    holder.getView(R.id.im_loading).setVisibility(View.VISIBLE);
                    holder.getView(R.id.im_loading).startAnimation(AnimUtils.createRotation(800));
                }
            });
        }

        @Override
        public int getItemCount() {
            return quizzes == null ? 0 : quizzes.size();
        }

        public void setListener(QuizItemClickListener quizItemClickListener) {
            this.listener = quizItemClickListener;
        }

        /**
         * A null list is ignored. The new list is not used to reseed doneMap, scores or activeMap.
         */
        public void setQuizzes(List<RawBook.QuizData.PageQuiz> pageQuiz) {
            if (pageQuiz != null) {
                quizzes = pageQuiz;
                notifyDataSetChanged();
            }
        }

        /**
         * Pairs the sentence's word tokens, in order, with the evaluator's WordScores, keeping the
         * punctuation between them. Example "Hi Tom.": tokens [Hi, Tom] and separators ["", " ",
         * "."]; the leading "" is skipped, giving Hi + " " + Tom + ".". Once the words run out, no
         * more tokens are coloured.
         */
        private Spanned buildColoredText(String origString, EvaluationResult result) {
            List<WordScore> words = new ArrayList<>();
            for (int i = 0; i < result.sentences.size(); i++) {
                words.addAll(result.sentences.get(i).words);
            }
            String[] tokens = origString.split("[^a-zA-Z0-9'-]+");
            String[] separators = origString.split("[a-zA-Z0-9'-]+");
            StringBuilder finalHtml = new StringBuilder();
            // A sentence that starts with punctuation yields an empty first token, which is
            // dropped, and then starts with a separator. Example "\"Hi, Tom.\"": tokens ["", Hi,
            // Tom], separators ["\"", ", ", ".\""], giving quote, Hi, comma, Tom, closing
            // punctuation.
            if (Pattern.matches("[^a-zA-Z0-9'-]", origString.substring(0, 1))) {
                String[] tokensAfterFirst = skipFirst(tokens);
                for (int i = 0; i < separators.length; i++) {
                    finalHtml.append(separators[i]);
                    if (i < tokensAfterFirst.length && i < words.size()) {
                        finalHtml.append(colorWord(tokensAfterFirst[i], words.get(i)));
                    }
                }
            } else if (tokens.length == 1) {
                finalHtml.append(colorWord(tokens[0], words.get(0)));
            } else {
                String[] separatorsAfterFirst = skipFirst(separators);
                for (int i = 0; i < tokens.length; i++) {
                    if (i < words.size()) {
                        finalHtml.append(colorWord(tokens[i], words.get(i)));
                        if (i < separatorsAfterFirst.length) {
                            finalHtml.append(separatorsAfterFirst[i]);
                        }
                    }
                }
            }

            return Html.fromHtml(finalHtml.toString());
        }

        /**
         * Drops the first element. A null or empty array is returned unchanged.
         */
        private String[] skipFirst(String[] source) {
            if (source != null && source.length > 0) {
                String[] result = new String[source.length - 1];
                System.arraycopy(source, 1, result, 0, result.length);
                source = result;
            }
            return source;
        }

        /**
         * Three colour bands by word score: 4 and above, from 3 to below 4, and below 3. For
         * example 3.5 falls in the middle band.
         */
        private String colorWord(String word, WordScore score) {
            String scored;
            if (score.score >= 4) {
                scored = "<font color='#009944'>" + word + "</font>";
            } else if (score.score >= 3 && score.score < 4) {
                scored = "<font color='#231815'>" + word + "</font>";
            } else {
                scored = "<font color='#e60012'>" + word + "</font>";
            }
            return scored;
        }

        /**
         * Exactly one row is active after this call; an index outside the list leaves every row
         * inactive. The full rebind refreshes every row's controls.
         */
        public void markActive(int index) {
            for (int i = 0; i < quizzes.size(); i++) {
                if (i == index) {
                    activeMap.put(i, true);
                } else {
                    activeMap.put(i, false);
                }
            }
            notifyDataSetChanged();
        }

        private void uploadQuizResult(int id, int score) {
            PlainRequest.create(DubbingActivity.this, HttpRequestBuilder.TYPE_POST, ApiConfig.HIMI_URL)
                    .setType(new com.google.gson.reflect.TypeToken<Object>() {
                    }.getType())
                    .setParams("action", "update_quiz_result",
                            "id", String.valueOf(id),
                            "score", String.valueOf(score))
                    .subscribe(new ResponseCallback<Object>() {
                        @Override
                        public void onFinish() {
                            super.onFinish();
                        }
                    });
        }

        /**
         * Keeps one file per sentence. Example for id 4: an old "4_60.wav" is deleted, then the
         * new raw "4.wav" becomes "4_90.wav" after a score of 90. Without a raw file, only the old
         * recording is removed.
         */
        private void renameRecording(int id, int score) {
            String old = findRecordingName(id);
            if (!TextUtils.isEmpty(old)) {
                File file = new File(StoragePaths.dubCachePath(old));
                if (file.exists()) {
                    CacheDirs.deleteFile(file);
                }
            }
            File file = new File(StoragePaths.dubCachePath(id + ".wav"));
            if (file.exists()) {
                CacheDirs.renameFile(StoragePaths.dubCachePath(id + ".wav"), StoragePaths.dubCachePath(id + "_" + score + ".wav"));
                CacheDirs.deleteFile(file);
            }
        }

        /**
         * Returns the first cached name starting with "id_", or null when the cache directory is
         * missing or has no match.
         */
        private String findRecordingName(int questionId) {
            File file = new File(StoragePaths.dubCacheDir);
            if (file.isDirectory()) {
                String files[] = file.list();
                for (int i = 0; i < files.length; i++) {
                    // The underscore in the prefix keeps id 1 from matching a file of id 12, such
                    // as "12_85.wav".
                    if (files[i].startsWith(questionId + "_")) {
                        return files[i];
                    }
                }
            }
            return null;
        }

        /**
         * Reads the score back from the file name. Example: "4_90.wav" loses its extension to
         * "4_90", and the text after the first underscore parses to 90. The result is 0 when no
         * recording is cached.
         */
        private int getSavedScore(int questionId) {
            String old = findRecordingName(questionId);
            if (!TextUtils.isEmpty(old)) {
                File file = new File(StoragePaths.dubCachePath(old));
                if (file.exists()) {
                    String baseName = CacheDirs.removeExtension(file.getName());
                    return Integer.parseInt(baseName.substring(baseName.indexOf("_") + 1));
                }
            }
            return 0;
        }
    }


    /**
     * Adds spacing only below each item; the other edges stay at 0.
     */
    class SpaceItemDecoration extends RecyclerView.ItemDecoration {

        int spacing;

        public SpaceItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.set(0, 0, 0, spacing);
        }
    }

    /**
     * True while any row's source segment is still playing, that is, its segmentEndRunnable has not
     * run yet.
     */
    private boolean hasUnfinished() {
        boolean hasUnfinished = false;
        // Keys are positions 0 to size-1 as seeded by the adapter, so indexing by i visits each
        // key.
        for (int i = 0; i < doneMap.size(); i++) {
            if (!doneMap.get(i)) {
                hasUnfinished = true;
                break;
            }
        }
        return hasUnfinished;
    }

    /**
     * Starts the source segment for a row. It stops all sounds, restores the volume and resets the
     * own-recording toggle first. Positions outside the list and a running evaluation end the call
     * there. With no audio path nothing plays and doneMap is left as it was.
     */
    private void playQuiz(final int position) {
        SoundManager.instance().stopAll();
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume, 0);
        playState = STATE_IDLE;
        if (position < 0 || position > quizData.page_quiz.size() - 1) {
            return;
        }
        final RawBook.QuizData.PageQuiz quiz = quizData.page_quiz.get(position);
        if (IflySpeechHelper.evaluator == null) {
            IflySpeechHelper.initEvaluator();
        }
        if (IflySpeechHelper.evaluator != null && IflySpeechHelper.evaluator.isEvaluating()) {
            ToastUtil.show("评测中，请稍后再试···");
            return;
        }
        final String audio = getAudioPath();
        // Example: begin 1200 and end 4200 give 3000 ms of playback.
        durationMs = quiz.audio.end - quiz.audio.begin;

        if (!TextUtils.isEmpty(audio)) {
            // Marking the row unfinished before playback starts lets hasUnfinished block replays
            // and lets the play button stop this segment.
            doneMap.put(position, false);
            if (dubType == TYPE_FOLDER) {
                SoundManager.instance().play(audio, false, quiz.audio.begin);
            } else if (dubType == TYPE_URL) {
                if(audioPlayer!=null){
                    audioPlayer.play(audio, quiz.audio.begin, quizData.file_md5);
                }
            } else if (dubType == TYPE_AUDIO_FILE) {
                SoundManager.instance().play(audio, false, quiz.audio.begin);
            }
            segmentEndRunnable = new Runnable() {

                @Override
                public void run() {
                    if (dubType == TYPE_FOLDER || dubType == TYPE_AUDIO_FILE) {
                        SoundManager.instance().playOnce(audio);
                    } else if (dubType == TYPE_URL) {
                        if(audioPlayer!=null){
                            audioPlayer.stop();
                        }
                    }
                    doneMap.put(position, true);
                }

            };
            // Only local sources are timed from here.
            if (dubType == TYPE_FOLDER || dubType == TYPE_AUDIO_FILE) {
                handler.postDelayed(segmentEndRunnable, durationMs);
            }

        }
    }

    /**
     * Folder mode takes the first .m4a found in OEBPS/audio under folderPath, URL mode takes the
     * quiz's audio_url, and audio-file mode takes the audio_path extra. Any other type, or no
     * match, returns null.
     */
    private String getAudioPath() {
        String audioPath = null;
        if (dubType == TYPE_FOLDER) {
            File audioDir = new File(folderPath + "/OEBPS/audio/");
            if (audioDir != null && audioDir.isDirectory()) {
                String[] mp3Files = audioDir.list();
                for (String filename : mp3Files) {
                    if (filename.endsWith(".m4a")) {
                        audioPath = audioDir.getAbsolutePath() + "/" + filename;
                        break;
                    }
                }
            }
        } else if (dubType == TYPE_URL) {
            if (quizData != null) {
                audioPath = quizData.audio_url;
            }
        } else if (dubType == TYPE_AUDIO_FILE) {
            audioPath = this.audioPath;
        }
        return audioPath;
    }

    @Override
    public void onClick(View v) {
        // In task mode closing goes through confirmExit; otherwise the screen simply closes.
        if (v.getId() == R.id.btn_close) {
            if (taskId > 0) {
                confirmExit();
            } else {
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (taskId > 0) {
            confirmExit();
        } else {
            finish();
        }
    }

    /**
     * Before the task is passed, a notice dialog offers to stay (dismiss) or leave (finish). Once
     * it is passed, the task screen for taskId opens and this one closes.
     */
    private void confirmExit() {
        if (!finished) {
            tipsDialog = DialogUtils.showNoticeDialog(DubbingActivity.this, LayoutInflaterProvider.getString(R.string.dubbing_tips),
                    FontUtils.getTypeface(getAssets()), new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            tipsDialog.dismiss();
                        }
                    }, new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            finish();
                        }
                    });
        } else {
            startActivity(IntentHelper.createIntent(DubbingActivity.this, taskId));
            finish();
        }
    }


    /**
     * Uses integer division. Example: scores 70, 50 and 65 give 185 / 3 = 61, which sets finished
     * and shows the done icon. Scores 60 and 59 give 119 / 2 = 59, which leaves finished false. An
     * empty array counts as not passed.
     */
    private void checkAllPassed() {
        int total = 0;
        for (int i = 0; i < scores.size(); i++) {
            total += scores.get(i);
        }
        if (!(scores.size() == 0 || (total / scores.size()) < 60)) {
            if ((total / scores.size()) >= 60) {
                finished = true;
                closeButton.setImageResource(R.drawable.dub_button_done);
            }
        } else {
            finished = false;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen silences all sounds and undoes any forced volume on the music stream.
        SoundManager.instance().stopAll();
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume, 0);
    }

    /**
     * Removing handler callbacks keeps segmentEndRunnable and the auto-click from firing after
     * destruction. The shared evaluator is destroyed and cleared, so the next screen creates a new
     * one.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        // Releases the source audio under the same path that playQuiz used.
        SoundManager.instance().release(getAudioPath());
        SoundManager.instance().unload("sound/bad.m4a");
        SoundManager.instance().unload("sound/wow.mp3");
        SoundManager.instance().unload("sound/click.m4a");
        if (IflySpeechHelper.evaluator != null) {
            IflySpeechHelper.evaluator.destroy();
            IflySpeechHelper.evaluator = null;
        }
        // Disposing stops PlayEvents from posting segment ends to handler after destruction.
        if(eventSubscription!=null&&!eventSubscription.isDisposed()){
            eventSubscription.dispose();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to the share SDK so a share that left the app can finish its
        // callback.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
