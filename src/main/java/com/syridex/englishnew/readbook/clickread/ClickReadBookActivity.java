/*
 * Shows a click-to-read picture book. A background thread reads book.json under folderPath, or
 * downloads and unzips it first, then builds the catalogue, each page's local paths and each
 * page's quiz data; MSG_DATA_READY on the main-thread handler installs the adapters and selects
 * the starting page. Selecting a page makes sure its image and mp3 files exist, downloading
 * missing ones on a worker thread, and starts reading after a one second delay. Reading goes track
 * by track: startTrackPlayback seeks into a range from getPlayRange and arms a Timer for
 * onTrackProgress, which in read mode moves on to the next track, or to the next page after the
 * last one. EventBus events carrying Index, IntPair, Point or IntRange jump to a page, play a
 * chosen track or switch to quiz mode, and the evaluation button hands the page's quiz data to
 * DubbingActivity.
 */
package com.syridex.englishnew.readbook.clickread;

import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.syridex.core.ToastUtil;
import com.syridex.core.analytics.Analytics;
import com.syridex.core.bean.RawBook;
import com.syridex.core.util.ZipUtils;
import com.syridex.corenew.activity.DubbingActivity;
import com.syridex.corenew.base.BaseActivity;
import com.syridex.corenew.dialog.RateDialog;
import com.syridex.corenew.dialog.ShareDialog;
import com.syridex.corenew.net.HttpUtil;
import com.syridex.corenew.user.ReportTaskProvider;
import com.syridex.corenew.user.event.QuizReportEvent;
import com.syridex.corenew.user.report.ClickReadingReportTask;
import com.syridex.corenew.websocket.UnlockHelper;
import com.syridex.download.ApiConfig;
import com.syridex.download.HttpRequestBuilder;
import com.syridex.english.qupeiyin.xiaoxue.R;
import com.syridex.englishnew.readbook.bean.BookData;
import com.syridex.englishnew.readbook.clickread.geometry.IntPair;
import com.syridex.englishnew.readbook.clickread.geometry.IntRange;
import com.syridex.englishnew.readbook.clickread.geometry.Index;
import com.syridex.englishnew.readbook.clickread.geometry.Point;
import com.syridex.englishnew.readbook.player.TrackingMediaPlayer;
import com.syridex.englishnew.util.ScalePageTransformer;
import com.syridex.util.CacheDirs;
import com.syridex.util.DisplayUtils;
import com.syridex.rx.EventBus2;
import com.syridex.rx.ResponseCallback;
import com.syridex.rx.EventBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as listener for its own pager, drawer and buttons. Loading, downloading and the track timer
 * run off the main thread and return UI work to it through messageHandler or its post methods.
 */
public class ClickReadBookActivity extends BaseActivity implements ViewPager.OnPageChangeListener, DrawerLayout.DrawerListener, View.OnClickListener {
    /**
     * MSG_PREPARE_FAILED is sent by initData when the download is empty, book.json is still empty
     * after unzipping, unzipping throws, or parsing yields null.
     */
    private static final int MSG_PREPARE_FAILED = 1;
    @Deprecated
    private static final int MSG_FILE_MISSING = 2;
    /**
     * Sent by DownloadTask when a target path lies outside folderPath or its download comes back
     * empty; the handler hides loading and shows retryLayout, whose click re-runs onPageSelected
     * for the current page.
     */
    private static final int MSG_SHOW_RETRY = 3;

    /**
     * MSG_DATA_READY follows initData once bookData, quizList and both adapters are built;
     * MSG_PAGE_READY follows a DownloadTask run that got through every listed file.
     */
    private static final int MSG_DATA_READY = 100;
    private static final int MSG_PAGE_READY = 101;

    private DrawerLayout drawerLayout;
    private RecyclerView recyclerView;
    private ViewPager viewPager;
    private ImageView playButton;
    private TextView pageIndexView;
    private TextView selectText;

    private ClickReadPageAdapter pageAdapter;
    private MenuAdapter catalogueAdapter;

    /**
     * Book folder from the intent. Every path is built by appending to it, e.g. folderPath +
     * "book.json", so it is expected to end with a separator.
     */
    private String folderPath;
    /**
     * URL of the zipped book.json, fetched only when the local book.json is empty or absent.
     */
    private String catalogueUrl;
    private BookData bookData;

    private String currentMp3Path;

    private int currentPage;
    private int currentTrack; // 当前阅读 index

    /**
     * Counts onTrackProgress checks for the current track; startTrackPlayback resets it to 0, and
     * after two checks the track is ended without waiting again.
     */
    private int retryCount;
    /**
     * Player position captured by pauseAndSavePosition when audio is paused; onPageSelected resets
     * it to 0.
     */
    private int savedPosition;

    private View retryLayout;

    private TrackingMediaPlayer audioPlayer;

    /**
     * One entry per entry of bookData.bookpage in the same order, null for a page with no track
     * text, so quizList.get(currentPage) is the current page's quiz.
     */
    private List<RawBook.QuizData> quizList;

    /**
     * Fires onTrackProgress on its own thread when the current range should end.
     */
    private Timer timer;

    /**
     * While true, togglePlay ignores presses; onResume and startTrackPlayback clear it.
     */
    private boolean isLocked;

    // 是否是手动暂停
    private boolean pausedByUser;

    /**
     * Shows the 1-based page against the adapter count, e.g. currentPage 4 with 20 pages gives "5
     * / 20"; it needs pageAdapter to exist.
     */
    private void updatePageIndex() {
        pageIndexView.setText((currentPage + 1) + " / " + pageAdapter.getCount());
    }

    /**
     * Main-thread dispatcher for the loader and download threads; messages arriving after
     * finishing is set are dropped.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (finishing){
                return;
            }

            switch (msg.what) {
                case MSG_DATA_READY: {
                    updatePageIndex();
                    recyclerView.setAdapter(catalogueAdapter);
                    viewPager.setAdapter(pageAdapter);

                    // Book items carry 1-based page numbers, so the pager starts at the first
                    // item's page minus one, e.g. page 3 opens index 2; with no items it starts at
                    // 0.
                    List<BookData.BookItem> bookItems = bookData.bookaudio.bookitem;
                    currentPage = bookItems != null && bookItems.size() > 0 ?
                            (bookItems.get(0).page - 1) : 0;

                    // On a freshly set adapter the pager already sits at index 0, so
                    // setCurrentItem(0) would not call onPageSelected; it is called directly to
                    // load and start page 0, while any other index reaches it through the
                    // listener.
                    if (currentPage == 0) {
                        onPageSelected(0);
                    } else {
                        viewPager.setCurrentItem(currentPage);
                    }
                    hideLoading();
                }
                break;

                case MSG_FILE_MISSING: {
                    ToastUtil.show("数据准备失败-文件缺失 path = " + msg.obj);
                    cancelRequests();
                }
                break;

                case MSG_SHOW_RETRY: {
                    hideLoading();
                    retryLayout.setVisibility(View.VISIBLE);
                }
                break;

                // Load failure shows a toast and closes the screen through cancelRequests.
                case MSG_PREPARE_FAILED: {
                    ToastUtil.show("数据准备失败-book.json");
                    cancelRequests();
                }
                break;

                // Uses currentPage at handling time: reloads its image now that the files are on
                // disk, then schedules reading of its current track.
                case MSG_PAGE_READY: {
                    pageAdapter.reloadPageImage(currentPage);
                    pageAdapter.notifyDataSetChanged();
                    scheduleNextTrack();

                    hideLoading();
                }
                break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initEvents() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Intent intent = getIntent();
        folderPath = intent.getStringExtra("folderPath");
        // Without an existing folder nothing can be loaded, so the screen closes; the early return
        // also leaves audioPlayer null and skips all subscriptions.
        if (TextUtils.isEmpty(folderPath) || !new File(folderPath).exists()){
            ToastUtil.show("传递的目录为空");
            cancelRequests();
            return ;
        }
        catalogueUrl = intent.getStringExtra("catalogue_url");

        // Index carries a 1-based page number, so one is subtracted for the pager; when the target
        // differs from the current page, the pager's listener then runs onPageSelected.
        subscriptions.add(EventBus.getInstance()
                .toObservable(Index.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Index>() {
                    @Override
                    public void accept(Index index) throws Exception {
                        // 跳转 viewPager 到这一页
                        drawerLayout.closeDrawers();
                        viewPager.setCurrentItem(index.value - 1, true);
                    }
                }));

        // IntRange is read as page and track: on a matching page the track goes into currentTrack
        // and quiz mode stops reading; events for other pages are ignored.
        subscriptions.add(EventBus.getInstance().toObservable(IntRange.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<IntRange>() {
                    @Override
                    public void accept(IntRange value) throws Exception {
                        if (currentPage == value.start){
                            currentTrack = value.end;
                            enterQuizMode();
                        }
                    }
                }));

        // IntPair (page, track) on the current page plays that track through startTrackPlayback in
        // whichever mode is active.
        subscriptions.add(EventBus.getInstance().toObservable(IntPair.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<IntPair>() {
                    @Override
                    public void accept(IntPair pair) throws Exception {
                        if (currentPage == pair.first) {
                            currentTrack = pair.second;
                            startTrackPlayback();
                        }
                    }
                }));

        // Point uses xPos as the page and yPos as the track, and also ends in startTrackPlayback
        // through playCurrentTrack.
        subscriptions.add(EventBus.getInstance().toObservable(Point.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Point>() {
                    @Override
                    public void accept(Point point) throws Exception {
                        if (currentPage == point.xPos){
                            currentTrack = point.yPos;
                            playCurrentTrack();
                        }
                    }
                }));

        // startTrackPlayback creates its own player if this is null, and otherwise reuses this
        // one, reloading only when the mp3 path changes.
        audioPlayer = new TrackingMediaPlayer();
    }

    @Override
    protected void initViews() {
        drawerLayout = (DrawerLayout) findView(R.id.dl_left);
        drawerLayout.addDrawerListener(this);

        recyclerView = (RecyclerView) findView(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        viewPager = (ViewPager) findView(R.id.pager);
        viewPager.setPageTransformer(true, new ScalePageTransformer());
        viewPager.addOnPageChangeListener(this);

        playButton = (ImageView) findView(R.id.btn_play);
        pageIndexView = (TextView) findView(R.id.page_index);
        playButton.setOnClickListener(this);
        selectText = (TextView) findView(R.id.select_text);
        retryLayout = findView(R.id.layout_retry);

        // The page counter also opens the catalogue drawer.
        findView(R.id.btn_pingce).setOnClickListener(this);
        findView(R.id.btn_back).setOnClickListener(this);
        findView(R.id.page_index).setOnClickListener(this);
        retryLayout.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.content_click_read_book;
    }

    @Override
    protected void initData() {
        // The loading view stays until MSG_DATA_READY hides it; on failure cancelRequests closes
        // the screen instead.
        showLoading();
        // File reads, the possible download and parsing run on this thread; results reach the UI
        // only through messageHandler.
        new Thread() {
            @Override
            public void run() {
                if (finishing) {
                    return;
                }

                String bookJsonStr = null;
                File bookJsonFile = null;

                String bookJsonPath = folderPath + "book.json";

                bookJsonStr = CacheDirs.readText(bookJsonPath);
                // An empty or missing book.json means the book is not unpacked yet, so the zip is
                // fetched into the folder and unpacked there before a second read.
                if (TextUtils.isEmpty(bookJsonStr)) {
                    // 未解压 下载并解压
                    bookJsonFile = HttpUtil.fetchFile(catalogueUrl, null, folderPath + "book.json.zip");
                    // A null or zero-length download counts as failure.
                    if (bookJsonFile == null || bookJsonFile.length() <= 0) {
                        messageHandler.sendEmptyMessage(MSG_PREPARE_FAILED);
                        return;
                    }

                    try {
                        ZipUtils.unzip(bookJsonFile, folderPath);
                        bookJsonStr = CacheDirs.readText(bookJsonPath);
                        if (TextUtils.isEmpty(bookJsonStr)) {
                            messageHandler.sendEmptyMessage(MSG_PREPARE_FAILED);
                            return;
                        }
                    } catch (Exception e) {
                        messageHandler.sendEmptyMessage(MSG_PREPARE_FAILED);
                        return;
                    }
                }

                Gson gson = new Gson();

                // The parsed bookData and the fields filled below are written on this thread
                // before MSG_DATA_READY is sent, and are read on the main thread afterwards.
                bookData = gson.fromJson(bookJsonStr, BookData.class);
                if (bookData == null) {
                    messageHandler.sendEmptyMessage(MSG_PREPARE_FAILED);
                } else {
                    quizList = new ArrayList<>();

                    File hiqFile = new File(folderPath + "hiq/");
                    // Whether the book ships hiq audio, asked before the folder is made.
                    final boolean hiqShipped = hiqFile.exists();
                    if (!hiqFile.exists()) {
                        hiqFile.mkdirs();
                    }

                    File bookshowFile = new File(folderPath + "bookshow/");
                    if (!bookshowFile.exists()) {
                        bookshowFile.mkdirs();
                    }

                    // generate catalogue
                    List<MenuAdapter.MenuItem> menuItems = new ArrayList<>();
                    menuItems.add(new MenuAdapter.MenuItem(MenuAdapter.MenuItem.TYPE_TOP, "目录"));

                    String lastUnit = "";
                    // A book may come without items, as MSG_DATA_READY allows.
                    List<BookData.BookItem> bookItems = bookData.bookaudio.bookitem != null ? bookData.bookaudio.bookitem : new ArrayList<BookData.BookItem>();
                    for (BookData.BookItem bookItem : bookItems) {
                        if (!TextUtils.isEmpty(bookItem.unit)) {
                            if (!bookItem.unit.equals(lastUnit)) {
                                lastUnit = bookItem.unit;
                                menuItems.add(new MenuAdapter.MenuItem(MenuAdapter.MenuItem.TYPE_UNIT, lastUnit));
                            }
                        }
                        menuItems.add(new MenuAdapter.MenuItem(MenuAdapter.MenuItem.TYPE_TITLE, bookItem.title, bookItem.page));
                    }

                    // For each page: derive the local image and mp3 paths, set localOk false if
                    // any of those files is missing, convert track times and collect quiz entries.
                    for (int pageIndex = 0; pageIndex < bookData.bookpage.size(); pageIndex++) {
                        BookData.BookPage page = bookData.bookpage.get(pageIndex);
                        page.localOk = true;

                        page.page_local_path_raw = folderPath + "bookshow/" + page.page_name;
                        page.page_local_path = "file://" + page.page_local_path_raw;
                        if (!(new File(page.page_local_path_raw)).exists()) {
                            page.localOk = false;
                        }

                        //处理每一页 资源
                        List<RawBook.QuizData.PageQuiz> pageQuizzes = new ArrayList<>();

                        for (int trackIndex = 0; trackIndex < page.track_info.size(); trackIndex++) {
                            BookData.TrackInfo info = page.track_info.get(trackIndex);

                            // The hiq folder is used only on screens at least 720 px wide and
                            // when the book ships one. Otherwise the mp3 is looked up directly
                            // under folderPath.
                            boolean hiq = DisplayUtils.getScreenWidth() >= 720;
                            hiq = hiq && hiqShipped;

                            if (hiq) {
                                info.mp3_local_path_raw = folderPath + "hiq/" + info.mp3name;
                            } else {
                                info.mp3_local_path_raw = folderPath + info.mp3name;
                            }

                            if (!(new File(info.mp3_local_path_raw)).exists()) {
                                page.localOk = false;
                            }
                            info.mp3_local_path = "file://" + info.mp3_local_path_raw;

                            // The page's mp3 is taken from its first track and later becomes the
                            // quiz audio_url.
                            if (trackIndex == 0) {
                                page.mp3_local_path = info.mp3_local_path;
                            }
                            info.rectF = new RectF();

                            // Track times are in seconds and become whole milliseconds by
                            // truncation, e.g. 1.2345 becomes 1234.
                            info.startTime = (int) (1000.0f * info.track_austart);
                            info.endTime = (int) (1000.0f * info.track_auend);

                            // Only tracks with text become quiz entries; cn falls back to the
                            // English text when track_genre is empty, and the entry's audio window
                            // is the track's millisecond range.
                            if (!TextUtils.isEmpty(info.track_txt)) {
                                RawBook.QuizData.PageQuiz pageQuiz = new RawBook.QuizData.PageQuiz();
                                pageQuiz.id = info.track_id + info.startTime + info.endTime;
                                pageQuiz.cn = TextUtils.isEmpty(info.track_genre) ? info.track_txt : info.track_genre;
                                pageQuiz.en = info.track_txt;
                                pageQuiz.audio = new RawBook.QuizData.PageQuiz.Audio();
                                pageQuiz.audio.begin = info.startTime;
                                pageQuiz.audio.end = info.endTime;
                                pageQuizzes.add(pageQuiz);
                            }
                        }

                        // A null keeps quizList aligned with page indexes for pages without any
                        // text.
                        if (pageQuizzes.size() == 0) {
                            quizList.add(null);
                        } else {
                            RawBook.QuizData quizData = new RawBook.QuizData();
                            quizData.audio_url = page.mp3_local_path;
                            quizData.file_md5 = "";
                            // page_num is the 0-based page index.
                            quizData.page_num = pageIndex;
                            quizData.page_quiz = pageQuizzes;
                            quizList.add(quizData);
                        }
                    }

                    // The adapters are created here and installed on the main thread by
                    // MSG_DATA_READY.
                    catalogueAdapter = new MenuAdapter(menuItems);
                    pageAdapter = new ClickReadPageAdapter(bookData.bookpage);
                    messageHandler.sendEmptyMessage(MSG_DATA_READY);
                }
            }
        }.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the lock on return so the play button responds again.
        isLocked = false;
    }

    @Override
    public void onClick(View v) {
        // quizList is filled while the pages are built; until the pager has them every button, back
        // included, does nothing.
        if (quizList == null || viewPager.getAdapter() == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_pingce: {
                HttpRequestBuilder
                        .create(this,
                                HttpRequestBuilder.TYPE_POST, ApiConfig.LOG_URL)
                        .setParams("action", "click", "name", "reading_quiz")
                        .subscribe(new ResponseCallback<Object>(){});

                enterQuizMode();

                // The bounds check guards quizList access; a page without text entries gives a
                // toast and no dubbing screen.
                if (currentPage >= 0 && quizList.size() > currentPage) {
                    RawBook.QuizData quizData = quizList.get(currentPage);
                    if (quizData == null) {
                        ToastUtil.show("没有评测数据");
                        return;
                    }

                    Analytics.onEvent(this, "easyreading_talk");

                    // UnlockHelper decides whether a RateDialog or a ShareDialog appears; in
                    // either case the method returns without opening the dubbing screen.
                    if (UnlockHelper.isRateUnlocked(2)) {
                        new RateDialog(this, "口语评测").show();
                        return ;
                    } else if (UnlockHelper.isShareUnlocked(2)) {
                        new ShareDialog(this, "分享解锁", "口语评测", true).show();
                        return ;
                    }

                    // DubbingActivity receives the page's quiz data, the caller's "book" extra and
                    // a title made of the book name and the 1-based page over the page count, e.g.
                    // "Name 5/20".
                    Intent intent = new Intent(this, DubbingActivity.class);
                    intent.putExtra("source_from", "diandu");
                    intent.putExtra("QuizData", quizData);
                    intent.putExtra("book", getIntent().getStringExtra("book"));
                    intent.putExtra("dub_type", DubbingActivity.TYPE_URL);
                    intent.putExtra("title",
                            bookData.bookaudio.bookname + " " + (currentPage + 1) + "/" + bookData.bookpage.size());
                    startActivity(intent);
                }
            }
            break;

            case R.id.btn_back: {
                cancelRequests();
            }
            break;

            case R.id.page_index: {
                Analytics.onEvent(this, "easyreading_directory");
                drawerLayout.openDrawer(Gravity.START);
            }
            break;

            case R.id.btn_play: {
                togglePlay();
            }
            break;

            case R.id.layout_retry: {
                // Re-running page selection checks the files again and restarts any missing
                // downloads.
                onPageSelected(currentPage);
            }
            break;

            default:
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // pause and cancel all
        pauseAndSavePosition();
        cancelTimer();

        // In read mode the button shows play/pause for running audio, so it is reset to play once
        // audio stops.
        if (playMode == MODE_READ) {
            playButton.setImageResource(R.drawable.diandu_button_play);
        }
    }

    @Override
    protected void cancelRequests() {
        // 返回 closes through here and onDestroy calls it again; only the first call closes.
        if (finishing) return;
        super.cancelRequests();
        pauseAndSavePosition();
        cancelTimer();
        // Closing also posts a QuizReportEvent after audio and timers stop.
        EventBus2.post(new QuizReportEvent());
    }

    /**
     * Only a playing player is paused, and its position is stored in savedPosition first.
     */
    private void pauseAndSavePosition(){
        if (audioPlayer != null && audioPlayer.isPlaying()) {
            savedPosition = audioPlayer.getCurrentPosition();
            audioPlayer.pause();
        }
    }

    /**
     * Read mode plays tracks one after another; test mode stops after the current track and is
     * left through togglePlay or a page change.
     */
    private static final int MODE_READ = 2;
    private static final int MODE_TEST = 1;

    private int playMode = MODE_READ;

    /**
     * Stopping the timer and audio cuts off a track in progress, so onTrackProgress will not
     * advance it.
     */
    private void enterQuizMode() {
        cancelTimer();
        pauseAndSavePosition();
        playMode = MODE_TEST;
        pausedByUser = false;

        playButton.setImageResource(R.drawable.diandu_button_play);
    }

    /**
     * Same stop as enterQuizMode, but the button icon is left to the caller.
     */
    private void enterReadMode() {
        cancelTimer();
        pauseAndSavePosition();
        playMode = MODE_READ;
        pausedByUser = false;
    }

    private void pauseAndCancel(){
        cancelTimer();
        pauseAndSavePosition();
    }

    /**
     * Resumes by replaying the current track from the start of its range.
     */
    private void resumePlayback(){
        playCurrentTrack();
    }

    private void playCurrentTrack(){
        startTrackPlayback();
    }

    /**
     * Plays currentTrack of currentPage: loads its mp3 if the player holds another file, seeks to
     * getPlayRange's start and arms a one-shot timer for the range's length. An out-of-range page
     * or track returns without change.
     */
    private void startTrackPlayback(){
        if (bookData.bookpage == null || bookData.bookpage.size() <= currentPage || currentPage < 0){
            return ;
        }

        isLocked = false;
        retryCount = 0;

        List<BookData.TrackInfo> trackInfos = bookData.bookpage.get(currentPage).track_info;
        if (trackInfos.size() <= currentTrack){
            return ;
        }

        BookData.TrackInfo trackInfo = trackInfos.get(currentTrack);
        if (!TextUtils.isEmpty(trackInfo.track_genre)) {
            selectText.setVisibility(View.VISIBLE);
            selectText.setText(trackInfo.track_genre);
        } else {
            selectText.setVisibility(View.INVISIBLE);
        }

        int nextTrackDelay = -1;
        try {
            if (audioPlayer == null) {
                audioPlayer = new TrackingMediaPlayer();
                audioPlayer.setDataSource(trackInfo.mp3_local_path);
                audioPlayer.prepare();

            } else {
                // Reloading only on a path change lets consecutive tracks from one mp3 reuse the
                // prepared player.
                if (!audioPlayer.isDataSourceSet() ||
                        !audioPlayer.getDataSourcePath().equals(trackInfo.mp3_local_path)) {
                    audioPlayer.reset();
                    audioPlayer.setDataSource(trackInfo.mp3_local_path);
                    audioPlayer.prepare();
                }
            }

            // getPlayRange needs the data source set above, because in read mode it compares paths
            // and may use the file's duration.
            PlayRange playRange = getPlayRange();
            nextTrackDelay  = playRange.duration;

            // A zero or negative range, e.g. end 3000 before start 3200, is treated like a
            // playback error.
            if (nextTrackDelay > 0){
                audioPlayer.seekTo(playRange.startTime);
                audioPlayer.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
            nextTrackDelay = -1;
        }

        // On failure the text is hidden, the delay value shown in a toast and the page highlight
        // cleared; no timer is set, so reading stops there.
        if (nextTrackDelay  <= 0) {
            selectText.setVisibility(View.INVISIBLE);
            ToastUtil.show("语音播放失败... " + nextTrackDelay);
            pageAdapter.clearPageHighlight(currentPage);
        } else {
            if (timer == null) {
                timer = new Timer();
            }
            // E.g. a range from 1250 to 3400 ms fires onTrackProgress after 2150 ms.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    onTrackProgress();
                }
            }, nextTrackDelay);
        }
    }

    /**
     * Runs on the Timer thread. If the audio is still short of the range end by at most 2500 ms it
     * waits for the rest, at most twice per track; otherwise it ends the track, counts it for the
     * click-reading report and, on the main thread, clears the highlight and in read mode moves to
     * the next track.
     */
    private void onTrackProgress(){
        if (audioPlayer == null) return ;

        retryCount ++;

        // The page is captured so the highlight cleared belongs to the page that played, even if
        // the page changes before the post runs.
        final int pageIndex = currentPage;
        if (currentTrack < bookData.bookpage.get(currentPage).track_info.size()) {
            PlayRange playRange = getPlayRange();
            int currentPos = audioPlayer.getCurrentPosition();
            if (currentPos < playRange.endTime) {
                // 片段尚未播完，稍后再检查
                int timeLeft = playRange.endTime - currentPos;
                // E.g. end 3400 and position 3300 on the first check give retryCount 1 and a 100
                // ms wait; a third check ends the track wherever the audio is, and so does a gap
                // above 2500 ms.
                if (timeLeft <= 2500 && retryCount <= 2) {
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            onTrackProgress();
                        }
                    }, playRange.endTime - currentPos);

                    return;
                }
            }

            ((ClickReadingReportTask) ReportTaskProvider.getTask(ReportTaskProvider.TYPE_CLICK_READING)).increment();
            pauseAndSavePosition();

            messageHandler.post(new Runnable() {
                @Override
                public void run() {
                    selectText.setVisibility(View.INVISIBLE);
                    pageAdapter.clearPageHighlight(pageIndex);

                    if (playMode == MODE_TEST) {
                        return ;
                    }

                    if (playMode == MODE_READ) {
                        // After the last track currentTrack equals the track count, which
                        // playCurrentPageTrack turns into a move to the next page.
                        currentTrack++;
                        playCurrentPageTrack();
                    }
                }
            });
        }
    }

    /**
     * Starts reading currentTrack on the current page by asking the page adapter to select it;
     * past the last track it moves the pager to the next page, whose onPageSelected restarts at
     * track 0. A page without tracks switches to quiz mode instead.
     */
    private void playCurrentPageTrack() {
        if (bookData == null || bookData.bookpage == null
                || bookData.bookpage.size() <= currentPage || currentPage < 0){
            return ;
        }

        List<BookData.TrackInfo> trackInfos = bookData.bookpage.get(currentPage).track_info;
        if (trackInfos == null || trackInfos.size() == 0) {
            enterQuizMode();
            ToastUtil.show("当前页没有点读数据...");
            playButton.setImageResource(R.drawable.diandu_button_play);
        } else {
            if (currentTrack >= trackInfos.size()) {
                // On the last page currentPage + 1 is past the end; ViewPager clamps it to the
                // last index, so the page stays and no new selection runs.
                viewPager.setCurrentItem(currentPage + 1);
            } else {
                pageAdapter.selectTrackOnPage(currentPage, currentTrack);
            }
        }
    }

    /**
     * Read mode toggles between pausing and replaying the current track; test mode returns to read
     * mode and continues with the current track.
     */
    private void togglePlay() {
        if (isLocked) {
            return;
        }

        if (playMode == MODE_READ) {
            if (audioPlayer == null) {
                currentTrack = 0;
                playCurrentPageTrack();
                playButton.setImageResource(R.drawable.diandu_button_pause);
            } else if (audioPlayer.isPlaying()) {
                pausedByUser = true;
                pauseAndCancel();
                playButton.setImageResource(R.drawable.diandu_button_play);
            } else {
                resumePlayback();
                playButton.setImageResource(R.drawable.diandu_button_pause);
            }
        } else if (playMode == MODE_TEST) {
            playButton.setImageResource(R.drawable.diandu_button_pause);
            enterReadMode();
            playCurrentPageTrack();
        }
    }

    /**
     * Clearing the field makes the next startTrackPlayback create a new Timer, since a cancelled
     * Timer rejects schedule calls.
     */
    private void cancelTimer(){
        if (timer != null){
            try {
                timer.cancel();
            }catch(IllegalStateException e){}
            timer = null;
        }
    }

    // ViewPager.f
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    // ViewPager.f
    @Override
    public void onPageSelected(int position) {
        // Any page change hides the retry view and returns to read mode, stopping the previous
        // page's audio and timer.
        retryLayout.setVisibility(View.INVISIBLE);
        enterReadMode();

        if (bookData == null || bookData.bookpage == null) {
            return;
        }

        currentPage = position;
        updatePageIndex();

        currentTrack = 0;
        savedPosition = 0;

        if (bookData.bookpage.size() > position) {
            currentMp3Path = bookData.bookpage.get(position).mp3_local_path;
        }

        pageAdapter.clearOtherSelections(position);

        // Missing files are collected as (local raw path, URL) pairs: each absent track mp3, then
        // the page image.
        List<Pair<String, String>> filesToDownload = new ArrayList<>();
        if (bookData.bookpage.size() > position) {
            BookData.BookPage bookPage = bookData.bookpage.get(position);
            if (bookPage.localOk) {
                // 页面资源 全部在本地
                scheduleNextTrack();
            } else {
                // 资源不在本地
                for (BookData.TrackInfo info : bookPage.track_info) {
                    if (!new File(info.mp3_local_path_raw).exists()) {
                        filesToDownload.add(new Pair<>(info.mp3_local_path_raw, info.mp3url));
                    }
                }

                // 检测当前页面是否存在
                if (!new File(bookPage.page_local_path_raw).exists()) {
                    filesToDownload.add(new Pair<>(bookPage.page_local_path_raw, bookPage.page_url));
                }

                // If the files have appeared since localOk was computed, the flag is set and
                // reading starts as for a local page.
                if (filesToDownload.size() > 0) {
                    showLoading();
                    new Thread(new DownloadTask(filesToDownload)).start();
                } else {
                    bookPage.localOk = true;
                    scheduleNextTrack();
                }
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Fetches each listed file in order to its local path; the first failure sends MSG_SHOW_RETRY
     * with that path and stops, and a full run sends MSG_PAGE_READY.
     */
    private class DownloadTask implements Runnable{
        List<Pair<String, String>> files;

        public DownloadTask(List<Pair<String, String>> files) {
            this.files = files;
        }

        @Override
        public void run() {
            if (finishing) {
                return;
            }

            for (Pair<String, String> p : files) {
                File storedFile = new File(p.first);
                if (!storedFile.exists()) {
                    // Each target must resolve inside folderPath before anything is written; a
                    // path that leaves it is handled like a failed download.
                    if (!isInsideFolder(storedFile)) {
                        Message msg = messageHandler.obtainMessage(MSG_SHOW_RETRY);
                        msg.obj = p.first;
                        messageHandler.sendMessage(msg);
                        return;
                    }
                    File targetFile = HttpUtil.fetchFile(p.second, null, storedFile.getAbsolutePath());
                    if (targetFile == null || targetFile.length() <= 0) {
                        Message msg = messageHandler.obtainMessage(MSG_SHOW_RETRY);
                        msg.obj = p.first;
                        messageHandler.sendMessage(msg);
                        return;
                    }
                }

                // Stops between files once finishing is set, without sending any message.
                if (finishing){
                    return ;
                }
            }

            messageHandler.sendEmptyMessage(MSG_PAGE_READY);
        }
    }

    /**
     * Compares canonical paths with a trailing separator, so a folder "/b/book" does not admit
     * "/b/book2/x"; an IOException counts as outside.
     */
    private boolean isInsideFolder(File file) {
        try {
            String base = new File(folderPath).getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Waits one second, then reads on the main thread with whatever currentPage and currentTrack
     * hold at that moment.
     */
    private void scheduleNextTrack(){
        messageHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                playCurrentPageTrack();
            }
        }, 1000);
    }

    // DrawerLayout.f
    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {

    }

    // DrawerLayout.f
    @Override
    public void onDrawerOpened(View drawerView) {

    }

    // DrawerLayout.f
    @Override
    public void onDrawerClosed(View drawerView) {

    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }

    /**
     * Millisecond window to play for one track, with duration = endTime - startTime.
     */
    private static final class PlayRange{
        public int startTime;
        public int endTime;
        public int duration;
    }

    /**
     * Starts from the track's own times. In read mode with a loaded source, the end is stretched
     * so reading runs on: to the next track's start when it uses the same mp3, or to the mp3's
     * full duration when the next track uses another file or for the last track of the last page.
     * E.g. track end 3400 and next start 3600 in one file give endTime 3600.
     */
    public PlayRange getPlayRange(){
        List<BookData.TrackInfo> trackInfos = bookData.bookpage.get(currentPage).track_info;

        BookData.TrackInfo trackInfo = trackInfos.get(currentTrack);

        PlayRange playRange = new PlayRange();
        playRange.startTime = trackInfo.startTime;
        playRange.endTime = trackInfo.endTime;

        // Test mode, or a player without a source, keeps the track's own range.
        if (playMode != MODE_READ || audioPlayer == null || !audioPlayer.isDataSourceSet()) {
        } else if (currentTrack == trackInfos.size() - 1){ // current is last one
            if (currentPage == bookData.bookpage.size() - 1){ // current is last page
                playRange.endTime = audioPlayer.getDuration();
            }else {
                List<BookData.TrackInfo> nextTrackInfos = bookData.bookpage.get(currentPage + 1).track_info;
                // A last track before a page whose first track uses the same mp3 keeps its own
                // end; if that page uses another file or has no tracks, it plays to the file's
                // end.
                if (nextTrackInfos.size() > 0) {
                    String nextMp3Path = nextTrackInfos.get(0).mp3_local_path;
                    if (!audioPlayer.getDataSourcePath().equals(nextMp3Path)) {
                        playRange.endTime = audioPlayer.getDuration();
                    }
                } else {
                    playRange.endTime = audioPlayer.getDuration();
                }
            }
        } else if (currentTrack < trackInfos.size() - 1){
            BookData.TrackInfo nextTrackInfo = trackInfos.get(currentTrack + 1);
            if (audioPlayer.getDataSourcePath().equals(nextTrackInfo.mp3_local_path)){
                playRange.endTime = nextTrackInfo.startTime;
            }else {
                playRange.endTime = audioPlayer.getDuration();
            }
        }

        playRange.duration = playRange.endTime - playRange.startTime;
        return playRange;
    }
}
