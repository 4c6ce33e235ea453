/*
 * Shows one picture book as a swipeable pager with narration. loadData fetches the book by the id
 * in the "book" extra, decrypts and parses it, then builds PageAdapter and selects page 0. Each
 * page selection updates the progress bar, plays that page's first section audio and shows the
 * dubbing button only when quiz data exists for that page. onPlayComplete drives auto-reading:
 * with autoPlaying on and type TYPE_AUTO it advances the pager, and that page selection plays the
 * next page. The buttons, lifecycle callbacks and three EventBus subscriptions (reset, close,
 * play) all steer the same audioPlayer, pager and type state.
 */
package com.syridex.picbooknew.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syridex.core.ToastUtil;
import com.syridex.core.activity.BaseActivity;
import com.syridex.core.analytics.Analytics;
import com.syridex.core.bean.RawBook;
import com.syridex.core.ui.BaseViewPager;
import com.syridex.corenew.activity.DubbingActivity;
import com.syridex.core.audio.AudioPlayer;
import com.syridex.corenew.dialog.RateDialog;
import com.syridex.corenew.dialog.ShareDialog;
import com.syridex.corenew.user.ReportTaskProvider;
import com.syridex.corenew.user.event.QuizReportEvent;
import com.syridex.corenew.user.report.GuideReadingReportTask;
import com.syridex.corenew.websocket.UnlockHelper;
import com.syridex.download.ApiConfig;
import com.syridex.download.HttpRequestBuilder;
import com.syridex.picbook.bean.DecodeBook;
import com.syridex.picbook.crypto.BookDecryptor;
import com.syridex.picbook.event.CloseEvent;
import com.syridex.picbook.event.PlayEvent;
import com.syridex.picbook.event.ResetPagerEvent;
import com.syridex.picbook.ui.PageView;
import com.syridex.picbooknew.R;
import com.syridex.rx.EventBus;
import com.syridex.rx.EventBus2;
import com.syridex.rx.ResponseCallback;
import com.syridex.rx.event.BookLoadedEvent;
import com.syridex.rx.event.BookLoadingEvent;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * 绘本详情页
 */
public class BookDetailActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * 自动播放
     */
    public static final int TYPE_AUTO = 0;
    /**
     * 手动播放
     */
    public static final int TYPE_MANUAL = 1;

    /**
     * Starts from the "type" extra, or TYPE_AUTO when it is absent. goToNextPage advances only in
     * TYPE_AUTO, and a PlayEvent switches this to TYPE_MANUAL.
     */
    private int type;

    private View titleBar;

    private ImageView backButton;
    private ImageView playButton;
    private ImageView retryButton;
    private ImageView autoReadButton;
    private ImageView dubbingButton;

    private TextView titleView;
    private ProgressBar progressBar;
    private BaseViewPager viewPager;

    private RawBook rawBook;
    private DecodeBook decodeBook;

    private PageAdapter pagerAdapter;

    /**
     * Set when the last page is first selected, so the guided reading count is incremented at most
     * once per activity instance.
     */
    private boolean finishReported;

    private Disposable playSubscription;
    private Disposable resetSubscription;
    private Disposable closeSubscription;

    /**
     * Auto-read toggle; when true, finishing a page's audio turns the page instead of stopping the
     * player.
     */
    private boolean autoPlaying;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.pb_activity_book_detail_new);
        type = getIntent().getIntExtra("type", TYPE_AUTO);
        initViews();

    }


    private void initViews() {
        titleView = (TextView) findView(R.id.tv_title);
        progressBar = (ProgressBar) findView(R.id.progressbar);
        viewPager = (BaseViewPager) findView(R.id.pager);
        // The listener returns false, so touches are never consumed here and still reach the
        // pager's own swiping.
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        titleBar = findView(R.id.rl_title);
        backButton = (ImageView) findView(R.id.btn_back);
        playButton = (ImageView) findView(R.id.btn_play);
        retryButton = (ImageView) findView(R.id.btn_retry);
        autoReadButton = (ImageView) findView(R.id.btn_auto_read);
        dubbingButton = (ImageView) findView(R.id.btn_dubbing);
        backButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        retryButton.setOnClickListener(this);
        dubbingButton.setOnClickListener(this);
        // Only flips the autoPlaying flag and its icon; the change takes effect when the current
        // audio completes.
        autoReadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!autoPlaying) {
                    autoReadButton.setBackgroundResource(R.drawable.pb_btn_auto_stop);
                    autoPlaying = true;
                } else {
                    autoReadButton.setBackgroundResource(R.drawable.pb_btn_auto_begin);
                    autoPlaying = false;
                }
            }
        });
        // Shows the title bar and the play and retry buttons and starts the 3-second hide timer;
        // handler already exists here because field initializers run before onCreate.
        showControls();

        // Each subscription is stored so onDestroy can dispose it, after which its consumer stops
        // receiving events.
        resetSubscription = EventBus.getInstance().toObservable(ResetPagerEvent.class).subscribe(new Consumer<ResetPagerEvent>() {
            @Override
            public void accept(ResetPagerEvent resetPagerEvent) throws Exception {
                resetPager();
            }
        });
        closeSubscription = EventBus.getInstance().toObservable(CloseEvent.class).subscribe(new Consumer<CloseEvent>() {
            @Override
            public void accept(CloseEvent closeEvent) throws Exception {
                finish();
            }
        });
        // A PlayEvent rewinds to page 0 and turns auto-read off. In TYPE_MANUAL it then shows a
        // toast and closes; otherwise it switches to TYPE_MANUAL, so later page completions and
        // empty-audio pages no longer advance the pager.
        playSubscription = EventBus.getInstance().toObservable(PlayEvent.class).subscribe(new Consumer<PlayEvent>() {
            @Override
            public void accept(PlayEvent playEvent) throws Exception {
                resetPager();
                if (type == TYPE_MANUAL) {
                    ToastUtil.show("暂未开放play功能");
                    finish();
                } else {
                    type = TYPE_MANUAL;
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-registers this activity as the player's listener, then restarts narration if the
        // player is idle or resumes it if paused; a player that is already playing is left alone.
        if (audioPlayer != null) {
            audioPlayer.setListener(this);
            switch (audioPlayer.getState()) {
                // idle
                case AudioPlayer.STATE_IDLE:
                    playCurrentPage();
                    break;
                // paused
                case AudioPlayer.STATE_PAUSED:
                    audioPlayer.resume();
                    playButton.setImageResource(R.drawable.pb_btn_pause);
                    break;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 1: playing
        if (audioPlayer != null && audioPlayer.getState() == AudioPlayer.STATE_PLAYING) {
            audioPlayer.pause();
            playButton.setImageResource(R.drawable.pb_btn_play);
        }
    }

    /**
     * Jumps back to page 0 and turns auto-read off; when the pager was on another page, the
     * selection change makes onPageSelected play page 0's audio.
     */
    private void resetPager() {
        if (viewPager != null) {
            viewPager.setCurrentItem(0);
            autoReadButton.setBackgroundResource(R.drawable.pb_btn_auto_begin);
            autoPlaying = false;
        }
    }

    @Override
    protected void loadData() {
        // The "book" extra is the book id sent to the server; the dubbing button reads it again.
        loadBook(getIntent().getStringExtra("book"));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch anywhere on the screen shows the controls again and restarts their hide
        // timer before the event is dispatched normally.
        showControls();
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.btn_back) {
            finish();
        } else if (i == R.id.btn_play) {
            // The play button acts as a three-state toggle driven by the player's state: idle
            // starts the current page, playing pauses and paused resumes. Nothing happens while
            // audioPlayer is null.
            if (null != audioPlayer) {
                Analytics.onEvent(this, "island_guidedreading_play");
                switch (audioPlayer.getState()) {
                    // idle
                    case AudioPlayer.STATE_IDLE:
                        playCurrentPage();
                        break;
                    // playing
                    case AudioPlayer.STATE_PLAYING:
                        audioPlayer.pause();
                        playButton.setImageResource(R.drawable.pb_btn_play);
                        break;
                    // paused
                    case AudioPlayer.STATE_PAUSED:
                        Analytics.onEvent(this, "guidedreading_pause");
                        audioPlayer.resume();
                        playButton.setImageResource(R.drawable.pb_btn_pause);
                        break;
                }
            }
        } else if (i == R.id.btn_retry) {
            Analytics.onEvent(this, "guidedreading_replay");
            // Replays the current page from its first section and sets the pause icon.
            playCurrentPage();
        } else if (i == R.id.btn_dubbing) {
            Analytics.onEvent(this, "guidedreading_talk");
            // If isRateUnlocked(2) returns true a RateDialog is shown, otherwise if
            // isShareUnlocked(2) returns true a ShareDialog is shown; only when both return false
            // is DubbingActivity opened.
            if (UnlockHelper.isRateUnlocked(2)) {
                new RateDialog(this, "口语评测").show();
            } else if (UnlockHelper.isShareUnlocked(2)) {
                new ShareDialog(this, "分享解锁", "口语评测", true).show();
            } else {
                Intent intent = new Intent(this, DubbingActivity.class);
                // Finds the quiz entry for the current page. page_num is 1-based while the pager
                // index is 0-based, so pager item 2 matches page_num 3, giving a title such as
                // "<book title> 3/5" when there are five quiz entries. If none matches, the intent
                // carries no QuizData and no title.
                for (RawBook.QuizData quizData : rawBook.quiz_data) {
                    if (quizData.page_num == viewPager.getCurrentItem() + 1) {
                        intent.putExtra("QuizData", quizData);
                        intent.putExtra("title", decodeBook.title + " " + quizData.page_num + "/" + rawBook.quiz_data.size());
                        break;
                    }
                }
                intent.putExtra("background_img", rawBook.background_img);
                intent.putExtra("book", getIntent().getStringExtra("book"));
                intent.putExtra("dub_type", DubbingActivity.TYPE_URL);
                startActivity(intent);
            }
        }
    }

    private void showControls() {
        // Removing the pending hide task first makes repeated calls restart the 3000 ms countdown
        // instead of stacking, so the controls hide 3 seconds after the last touch.
        handler.removeCallbacks(hideControlsTask);
        titleBar.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.VISIBLE);
        retryButton.setVisibility(View.VISIBLE);
        handler.postDelayed(hideControlsTask, 3000);
    }

    private void hideControls() {
        // Only the title bar and the play and retry buttons are hidden; the auto-read and dubbing
        // buttons keep their visibility.
        titleBar.setVisibility(View.GONE);
        playButton.setVisibility(View.GONE);
        retryButton.setVisibility(View.GONE);
    }

    /**
     * Created while the activity is constructed on the main thread, so hideControlsTask runs there
     * and may change views.
     */
    private Handler handler = new Handler();

    private Runnable hideControlsTask = new Runnable() {
        @Override
        public void run() {
            hideControls();
        }
    };

    private void loadBook(final String bookId) {
        // Loading is announced before the request; BookLoadedEvent is posted only when the
        // decrypted text parses to a book.
        EventBus.getInstance().post(new BookLoadingEvent());
        // GET request with caching off, so each open fetches the book again; the params are
        // action=get_book and book=<id>.
        HttpRequestBuilder request = HttpRequestBuilder.create(this, HttpRequestBuilder.TYPE_GET, ApiConfig.BOOK_URL)
                .showLoading(true)
                .cancelable(true)
                .setUseCache(false)
                .setType(new TypeToken<RawBook>() {
                }.getType())
                .setParams("action", "get_book", "book", bookId)
                .subscribe(new ResponseCallback() {
                    @Override
                    public void onNext(Object o) {
                        onBookLoaded((RawBook) o);
                    }

                    public void onBookLoaded(RawBook book) {
                        rawBook = book;

                        // The book body arrives encrypted. It is decrypted with the response's
                        // nonce, and the resulting JSON string is parsed into DecodeBook; a null
                        // result leaves the screen without an adapter.
                        String s = BookDecryptor.decrypt(book.book_encoded, book.nonce);
                        decodeBook = new Gson().fromJson(s, DecodeBook.class);
                        if (decodeBook != null) {
                            // runOnUiThread keeps the adapter and view changes on the UI thread,
                            // whichever thread delivers the callback.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    EventBus.getInstance().post(new BookLoadedEvent());
                                    // On the first load the listener is attached and
                                    // onPageSelected(0) is called directly, because
                                    // setCurrentItem(0) on a pager already at 0 reports no
                                    // selection. Later loads only refresh the existing adapter.
                                    if (pagerAdapter == null) {
                                        pagerAdapter = new PageAdapter();
                                        viewPager.setAdapter(pagerAdapter);
                                        viewPager.addOnPageChangeListener(BookDetailActivity.this);
                                        viewPager.setCurrentItem(0);
                                        onPageSelected(0);
                                    } else {
                                        pagerAdapter.notifyDataSetChanged();
                                    }
                                    titleView.setText(decodeBook.title);
                                }
                            });
                        }
                    }
                });
        addRequest(request);
    }

    @Override
    protected void onDestroy() {
        // Pending hide tasks are removed before the handler is dropped, so none runs against a
        // destroyed activity.
        handler.removeCallbacksAndMessages(null);
        handler = null;
        disposeSubscription(playSubscription);
        disposeSubscription(resetSubscription);
        disposeSubscription(closeSubscription);
        super.onDestroy();
        EventBus2.post(new QuizReportEvent());
    }

    private void disposeSubscription(Disposable subscription) {
        // Null and already-disposed subscriptions are skipped, so this can be called for any of
        // the three fields.
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Progress is a whole percentage of pages reached. With 7 pages, position 2 gives 100*3/7
        // = 42 by integer division, and the last page always gives 100. Multiplying before
        // dividing keeps early pages from truncating to 0.
        progressBar.setProgress(100 * (position + 1) / pagerAdapter.getCount());
        // Selecting a page always restarts narration for it, which is how auto-read continues
        // after goToNextPage.
        playCurrentPage();
        // Quiz page numbers are 1-based, hence the +1 on the pager index.
        if (hasQuizOnPage(viewPager.getCurrentItem() + 1)) {
            dubbingButton.setVisibility(View.VISIBLE);
        } else {
            dubbingButton.setVisibility(View.INVISIBLE);
        }

        //快读完成次数上报
        if (!finishReported && position == pagerAdapter.getCount() - 1) {
            // The flag is set before incrementing, so returning to the last page later does not
            // count again.
            finishReported = true;
            ((GuideReadingReportTask) ReportTaskProvider.getTask(ReportTaskProvider.TYPE_GUIDE_READING)).increment();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private void playCurrentPage() {
        // Nothing plays before the book is decoded. Only the page's first section audio is used.
        // An empty or null audio string skips to the next page, which happens only in TYPE_AUTO.
        // Without a player, initAudioPlayer is called instead of playing.
        if (decodeBook != null) {
            playButton.setImageResource(R.drawable.pb_btn_pause);
            String audio = decodeBook.pages.get(viewPager.getCurrentItem()).sections.get(0).section_audio;
            if (TextUtils.isEmpty(audio)) {
                goToNextPage();
            } else if (audioPlayer != null) {
                audioPlayer.play(audio);
            } else {
                initAudioPlayer();
            }
        }
    }

    /**
     * Takes a 1-based page number and returns false while rawBook or its quiz list is missing.
     */
    private boolean hasQuizOnPage(int page) {
        if (rawBook != null && rawBook.quiz_data != null) {
            for (int i = 0; i < rawBook.quiz_data.size(); i++) {
                if (rawBook.quiz_data.get(i).page_num == page) return true;
            }
        }
        return false;
    }

    @Override
    public void onPlayComplete(MediaPlayer mp) {
        // Completion on the last page is ignored. On other pages, auto-read advances the pager,
        // whose page selection plays the next page; otherwise the player is stopped and the play
        // icon is shown.
        if (!isLastPage()) {
            if (autoPlaying) {
                goToNextPage();
            } else {
                audioPlayer.stop();
                playButton.setImageResource(R.drawable.pb_btn_play);
            }
        }
    }

    private void goToNextPage() {
        //自动跳转到下一页
        if (type == TYPE_AUTO) {
            // Animates the page turn; the resulting onPageSelected starts the next page's audio.
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
        }
    }

    private boolean isLastPage() {
        // Counts as the last page before the book is loaded, so onPlayComplete does nothing then.
        if (pagerAdapter == null || viewPager == null) return true;
        return pagerAdapter.getCount() == viewPager.getCurrentItem() + 1;
    }

    /**
     * Created only after decodeBook is parsed, so getCount and instantiateItem can read
     * decodeBook.pages. Each page is a new PageView, and that view is itself the key object, which
     * is why isViewFromObject compares identity and destroyItem casts the object back to a View.
     */
    private class PageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return decodeBook.pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            PageView pageView = new PageView(BookDetailActivity.this);
            pageView.setPage(decodeBook.pages.get(position));
            container.addView(pageView);
            return pageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }


}
