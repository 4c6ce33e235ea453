/*
 * Shows a book's audio items as a scrolling list and plays them one after another. initData loads
 * book.json on a worker thread, downloading and unzipping it when absent, builds PlayItem rows and
 * posts MSG_READY to eventHandler, which attaches the adapter and a second later plays item 0.
 * playItem either toggles the current item or stops the old one and starts the new one, first
 * fetching a missing mp3 through DownloadTask; each completion posts MSG_PROGRESS for the next
 * index. playingIndex, the player and the progress views captured by bindItemView are shared
 * state, and a Timer's ProgressTask pings progressHandler every second to redraw them.
 */
package com.syridex.englishnew.readbook.listread;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.syridex.util.CacheDirs;
import com.syridex.util.DisplayUtils;
import com.syridex.core.ToastUtil;
import com.syridex.core.util.ZipUtils;
import com.syridex.corenew.base.BaseActivity;
import com.syridex.corenew.base.MainApplication;
import com.syridex.corenew.net.HttpUtil;
import com.syridex.corenew.websocket.CachedViewHolder;
import com.syridex.english.qupeiyin.xiaoxue.R;
import com.syridex.englishnew.readbook.bean.BookData;
import com.syridex.englishnew.readbook.player.ReadBookUtils;
import com.syridex.englishnew.readbook.player.TrackingMediaPlayer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 列表级点读(精读)
 */
public class ListReadBookActivity extends BaseActivity implements View.OnClickListener {
    private static final int MSG_DATA_ERROR = 0;            // 书籍数据不完整
    private static final int MSG_DOWNLOAD_ERROR = 1;        // 下载素材文件失败
    private static final int MSG_READY = 100;               // 数据准备就绪
    /**
     * arg1 carries the item index; the handler calls playItem with it again, which now finds the
     * file on disk.
     */
    private static final int MSG_DOWNLOAD_DONE = 101;       // 下载素材文件完成(需要继续播放当前音频item)
    private static final int MSG_PROGRESS = 200;            // 播放指定条目

    private ListReadRecyclerView recyclerView;              // 列表
    private LinearLayoutManager layoutManager;              // 布局管理器

    private ListAdapter adapter;                            // Adapter

    private String folderPath;                              // 书籍所在目录, book.json位于此目录下
    private String catalogueUrl;                            // book.json压缩包的下载地址
    private BookData bookData;                              // 书籍Bean
    private List<PlayItem> items;                           // 所有条目

    /**
     * 播放
     */
    private TrackingMediaPlayer player;
    /**
     * One Timer thread is reused for every item, until onDestroy. Each ProgressTask is cancelled and replaced by a
     * new one, because a cancelled TimerTask cannot be scheduled again.
     */
    private Timer timer = new Timer();
    /**
     * The task currently scheduled on timer, or null; startPlayer cancels it before scheduling a
     * replacement.
     */
    private ProgressTask progressTask;
    /**
     * Views of the row at playingIndex, captured by bindItemView; progressHandler writes to them
     * and skips the update while any of them is null.
     */
    private TextView tvCurrentTime, tvTotalTime;
    private ProgressBar progressBar;
    /**
     * Last progress and time texts, kept so a rebind of the playing row restores them; startPlay
     * resets all three.
     */
    private int progressValue = 0;
    private String currentTimeText = "00:00";
    private String totalTimeText = "00:00";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_list_read_book;
    }

    @Override
    protected void initEvents() {
        super.initEvents();

        // 接收
        Intent intent = getIntent();
        // folderPath is joined to file names by plain concatenation, so it must end with a
        // separator.
        folderPath = intent.getStringExtra("folderPath");
        if (TextUtils.isEmpty(folderPath) || !new File(folderPath).exists()) {
            ToastUtil.show("传递的目录为空");
            cancelRequests();
        } else {
            catalogueUrl = intent.getStringExtra("catalogue_url");
        }
    }

    @Override
    protected void initViews() {
        recyclerView = (ListReadRecyclerView) findView(R.id.list);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        findView(R.id.iv_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                cancelRequests();
                break;
        }
    }

    @Override
    protected void initData() {
        super.initData();

        showLoading();
        // Reading, downloading and parsing run off the main thread; results reach the views only
        // through eventHandler messages.
        new Thread() {
            @Override
            public void run() {
                super.run();
                if (!finishing) {

                    // 准备数据 - 此路径下的book.json名称固定
                    String path = folderPath + "book.json";
                    // A null or empty result is treated as a missing or incomplete book.json.
                    String json = CacheDirs.readText(path);
                    if (TextUtils.isEmpty(json)) {

                        // 如果书本文件不完整, 下载它
                        File file = HttpUtil.fetchFile(catalogueUrl, null, folderPath + "book.json.zip");
                        if (file == null || file.length() <= 0) {
                            eventHandler.sendEmptyMessage(MSG_DATA_ERROR);
                            return;
                        } else {
                            try {
                                ZipUtils.unzip(file, folderPath);

                                json = CacheDirs.readText(path);
                                if (TextUtils.isEmpty(json)) {
                                    eventHandler.sendEmptyMessage(MSG_DATA_ERROR);
                                    return;
                                }
                            } catch (Exception e) {
                                eventHandler.sendEmptyMessage(MSG_DATA_ERROR);
                                return;
                            }
                        }
                    }

                    // 加载数据完毕
                    Gson gson = new Gson();
                    BookData bookData = gson.fromJson(json, BookData.class);

                    // Written on the worker thread; the MSG_READY handler reads it on the main
                    // thread only after that message is posted.
                    ListReadBookActivity.this.bookData = bookData;

                    // book.json文件数据不完整
                    if (bookData == null) {
                        eventHandler.sendEmptyMessage(MSG_DATA_ERROR);
                    } else {

                        File hiqFile = new File(folderPath + "hiq/");
                        // Whether the book ships hiq audio, asked before the folder is made.
                        final boolean hiqShipped = hiqFile.exists();
                        // The folder made here exists on any later load, so hiqShipped is then
                        // true whether or not it holds audio.
                        if (!hiqFile.exists()) {
                            hiqFile.mkdirs();
                        }

                        File bookshowDir = new File(folderPath + "bookshow/");
                        if (!bookshowDir.exists()) {
                            bookshowDir.mkdirs();
                        }

                        // 复制数据, 准备adapter数据
                        items = new ArrayList<>();
                        // preUnit is the last non-empty unit seen, so only the first item of each
                        // run gets isUnitStart; units A, A, B, A mark items 0, 2 and 3, and items
                        // with an empty unit neither start a unit nor reset preUnit.
                        String preUnit = "";
                        for (int i = 0; i < bookData.bookaudio.bookitem.size(); i++) {
                            BookData.BookItem item = bookData.bookaudio.bookitem.get(i);
                            PlayItem playItem = new PlayItem();
                            // PlayItem shares the BookItem, so the local paths set below are
                            // written into bookData itself.
                            playItem.item = item;

                            // mp3文件地址
                            if (DisplayUtils.shortSide >= 720 && hiqShipped) {
                                playItem.item.mp3_local_path_raw = folderPath + "hiq/" + playItem.item.mp3name;
                            } else {
                                playItem.item.mp3_local_path_raw = folderPath + playItem.item.mp3name;
                            }
                            playItem.item.mp3_local_path = "file://" + playItem.item.mp3_local_path_raw;

                            // 单元的第一个条目
                            if (!TextUtils.isEmpty(item.unit) && !item.unit.equals(preUnit)) {
                                preUnit = item.unit;
                                playItem.isUnitStart = true;
                            }

                            // 时长
                            playItem.duration = (int) (item.duration * 1000.0F);

                            items.add(playItem);
                        }
                        // Built here but attached only in the MSG_READY handler, on the main
                        // thread.
                        adapter = new ListAdapter();
                        eventHandler.sendEmptyMessage(MSG_READY);
                    }
                }
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopPlayer();
        // the Timer thread and the player end with the screen; a progress tick still queued finds no player
        timer.cancel();
        if (player != null) player.release();
        player = null;
    }

    /**
     * Single entry for taps, the first auto-start and auto-advance. A negative position does
     * nothing, one past the end stops playback and clears the highlighted row, the current index
     * toggles pause, and any other index stops the old item and starts the new one. A missing mp3
     * is downloaded first, and MSG_DOWNLOAD_DONE calls back here with the same position.
     */
    protected void playItem(final int position) {
        // Does nothing until initData has built items and initViews has set the layout manager.
        if (items != null && layoutManager != null) {
            if (position < 0) {
            } else if (position >= items.size()) {

                // 停止播放
                stopPlayer();

                // 之前正在播放的item, 取消item选中状态
                if (playingIndex >= 0 && playingIndex < items.size()) {
                    PlayItem preItem = items.get(playingIndex);
                    preItem.state = PlayItem.STATE_IDLE;
                    adapter.notifyItemChanged(playingIndex);
                    playingIndex = -1;
                }
            } else {

                // 滚动到该条目
                recyclerView.scrollToPosition(position);
                // The row may not be laid out yet right after scrolling, so dest can be null;
                // bindItemView then ignores it and the adapter binds the row later using
                // playingIndex.
                View dest = layoutManager.findViewByPosition(position);

                PlayItem item = items.get(position);
                if (position == playingIndex) {

                    // 暂停或恢复播放
                    if (!new File(item.item.mp3_local_path_raw).exists()) {
                        showLoading();
                        List<Pair<String, String>> pairs = new ArrayList<>();
                        pairs.add(new Pair(item.item.mp3_local_path_raw, item.item.mp3url));
                        new Thread(new DownloadTask(position, pairs)).start();
                    } else {
                        resumeOrPause(item, dest, position);
                    }
                } else {

                    // 结束上一个条目的播放, 准备播放新的条目
                    stopPlayer();

                    // 前一个item, 取消item选中状态
                    if (playingIndex >= 0 && items.size() > playingIndex) {
                        PlayItem preItem = items.get(playingIndex);
                        preItem.state = PlayItem.STATE_IDLE;
                        // playingIndex is not changed here; startPlay sets it, so while a download
                        // runs the old index stays recorded.
                        adapter.notifyItemChanged(playingIndex);
                    }

                    // With no local file the mp3 is fetched on a new thread, and on success
                    // playItem runs again with the file present.
                    if (!new File(item.item.mp3_local_path_raw).exists()) {
                        showLoading();
                        List<Pair<String, String>> pairs = new ArrayList<>();
                        pairs.add(new Pair(item.item.mp3_local_path_raw, item.item.mp3url));
                        new Thread(new DownloadTask(position, pairs)).start();
                    } else {
                        startPlay(item, dest, position);
                    }
                }
            }
        }
    }

    /**
     * Created on the thread constructing the activity, so worker threads post here to touch views;
     * every message is dropped once finishing is set.
     */
    private Handler eventHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (finishing) {
                return;
            }
            switch (msg.what) {

                case MSG_DATA_ERROR:
                    ToastUtil.show("数据准备失败-book.json");
                    cancelRequests();
                    break;

                case MSG_DOWNLOAD_ERROR:
                    hideLoading();
                    // msg.obj is the local path of the file that was refused or failed to
                    // download.
                    ToastUtil.show("下载素材文件失败 path = " + msg.obj);
                    break;

                case MSG_READY:

                    // 显示标题并设置列表
                    ((TextView) findView(R.id.tv_title)).setText(bookData.bookaudio.itemname);

                    recyclerView.setAdapter(adapter);
                    hideLoading();

                    // 1秒后开始播放第一个条目
                    Message message = eventHandler.obtainMessage(MSG_PROGRESS);
                    message.arg1 = 0;
                    eventHandler.sendMessageDelayed(message, 1000);
                    break;

                case MSG_DOWNLOAD_DONE:
                    hideLoading();
                    // Re-entering playItem now finds the file and starts or resumes the item.
                    playItem(msg.arg1);
                    break;

                case MSG_PROGRESS:
                    playItem(msg.arg1);
                    break;
            }
        }
    };

    /**
     * 恢复或暂停播放
     *
     * @param item     item
     * @param view     itemView
     * @param position 位置
     */
    private void resumeOrPause(PlayItem item, View view, int position) {
        // The state changes before bindItemView so the icon matches it; a failed resume keeps
        // STATE_IDLE and shows a toast.
        if (item.state == PlayItem.STATE_PLAYING) {

            // 暂停播放
            item.state = PlayItem.STATE_IDLE;
            pausePlayer();
        } else if (item.state == PlayItem.STATE_IDLE) {

            // 恢复播放
            if (resumePlayer(item, view)) {
                item.state = PlayItem.STATE_PLAYING;
            } else {
                ToastUtil.show("continuePlayer fail");
            }
        }
        // view is null when the row is off screen; bindItemView then does nothing.
        bindItemView(view, position);
    }

    /**
     * 开始新的音频播放
     *
     * @param item     item
     * @param dest     itemView
     * @param position 播放item的位置
     */
    private void startPlay(PlayItem item, View dest, int position) {

        // Progress fields are reset before binding so the new row does not show the previous
        // item's time.
        progressValue = 0;
        currentTimeText = "00:00";
        totalTimeText = "00:00";

        // 当前正在播放的position
        playingIndex = position;

        // Marked playing before the player starts so the row shows the pause icon; if startPlayer
        // fails, the state is set back and the row rebound, while playingIndex stays at this
        // position.
        item.state = PlayItem.STATE_PLAYING;
        bindItemView(dest, position);
        if (!startPlayer(item, dest)) {
            item.state = PlayItem.STATE_IDLE;
            bindItemView(dest, position);
        }
    }

    /**
     * Fetches each missing (local path, url) pair in order and posts MSG_DOWNLOAD_DONE with index
     * once all exist; the first refused or failed file posts MSG_DOWNLOAD_ERROR with its path and
     * ends the run.
     */
    class DownloadTask implements Runnable {
        int index;
        List<Pair<String, String>> files;

        public DownloadTask(int index, List<Pair<String, String>> files) {
            this.index = index;
            this.files = files;
        }

        @Override
        public void run() {
            if (!finishing) {
                for (Pair<String, String> pair : files) {
                    File file = new File(pair.first);
                    if (!file.exists()) {
                        // A path whose canonical form leaves folderPath is not fetched and is
                        // reported like a failed download.
                        if (!isInsideFolder(file)) {
                            Message m = eventHandler.obtainMessage(MSG_DOWNLOAD_ERROR);
                            m.obj = pair.first;
                            eventHandler.sendMessage(m);
                            return;
                        }
                        File downloaded = HttpUtil.fetchFile(pair.second, null, file.getAbsolutePath());
                        // A null result or a zero-length file both count as a failed download.
                        if (downloaded == null || downloaded.length() <= 0) {
                            Message m = eventHandler.obtainMessage(MSG_DOWNLOAD_ERROR);
                            m.obj = pair.first;
                            eventHandler.sendMessage(m);
                            return;
                        }
                    }
                    // Checked after each file so a closed screen stops the loop before the next
                    // fetch.
                    if (finishing) {
                        return;
                    }
                }
                Message m = eventHandler.obtainMessage(MSG_DOWNLOAD_DONE);
                m.arg1 = index;
                eventHandler.sendMessage(m);
            }
        }
    }

    /**
     * 单位播放
     */
    class PlayItem {
        public static final int STATE_IDLE = 0;
        public static final int STATE_PLAYING = 1;

        public boolean isUnitStart;            // 是否为单元的第一个条目

        public int currentTime;                // 当前播放的时长
        public int duration;                   // 存储的播放时长(毫秒)
        public int state = STATE_IDLE;         // 播放状态
        public BookData.BookItem item;
    }

    /**
     * -1 means no row is selected; startPlay sets it, and it returns to -1 only when playback runs
     * past the last item.
     */
    private int playingIndex = -1;              // 当前正在播放的位置

    /**
     * 文件是否位于书籍目录下
     */
    private boolean isInsideFolder(File file) {
        try {
            String base = new File(folderPath).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return file.getCanonicalPath().startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 开始播放
     */
    private boolean startPlayer(PlayItem playItem, View view) {

        // 初始化播放器
        try {
            if (player == null) {
                player = new TrackingMediaPlayer();
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {

                        Message message = eventHandler.obtainMessage(MSG_PROGRESS);
                        // playingIndex is read when the track ends, not when the listener was
                        // made, so it advances from whichever item was playing at that moment.
                        message.arg1 = playingIndex + 1;
                        eventHandler.sendMessageDelayed(message, 1000);
                    }
                });
            } else {
                player.reset();
                if (progressTask != null) {
                    progressTask.cancel();
                    progressTask = null;
                }
            }
            player.setDataSource(playItem.item.mp3_local_path);

            // Also covers the first-creation branch, where the cancel above does not run.
            if (progressTask != null) {
                progressTask.cancel();
                progressTask = null;
            }

            // 每秒更新一次播放进度
            progressTask = new ProgressTask();
            // Delay 0 and period 1000 ms: ticks that run before start see isPlaying as false and
            // send nothing.
            timer.schedule(progressTask, 0, 1000);

            // prepare is synchronous, so loading the file runs on the calling main thread.
            player.prepare();
            player.start();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 暂停播放
     */
    private void pausePlayer() {
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    /**
     * 恢复播放
     */
    private boolean resumePlayer(PlayItem playItem, View view) {
        // Resumes only a player that has a data source and is not already playing; otherwise
        // returns false so the caller keeps the item idle.
        if (player != null && player.isDataSourceSet() && !player.isPlaying()) {
            player.start();
            return true;
        } else {
            return false;
        }
    }

    /**
     * 停止正在进行的播放
     */
    private void stopPlayer() {
        // A stopped player needs reset before reuse, which startPlayer does on the next item.
        if (player != null && player.isPlaying()) {
            player.stop();
        }
    }

    /**
     * Runs on the Timer's own thread; it only checks state and hands the view update to
     * progressHandler on the main looper.
     */
    class ProgressTask extends TimerTask {

        @Override
        public void run() {
            if (player != null && progressBar != null) {
                try {
                    if (player.isPlaying()) {
                        progressHandler.sendEmptyMessage(0);
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads position and duration on the main thread and writes them into the views last captured
     * by bindItemView.
     */
    Handler progressHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (player != null) {

                int currentPosition = player.getCurrentPosition();
                int duration = player.getDuration();

                if (tvCurrentTime != null && tvTotalTime != null && progressBar != null) {
                    currentTimeText = ReadBookUtils.formatDuration(currentPosition);
                    tvCurrentTime.setText(currentTimeText);

                    totalTimeText = ReadBookUtils.formatDuration(duration);
                    tvTotalTime.setText(totalTimeText);

                    if (duration > 0) {
                        // Scales the position to the bar's max, e.g. max 100 with 30000 of 120000
                        // ms gives 25; the duration > 0 check avoids dividing by zero.
                        long pos = progressBar.getMax() * currentPosition / duration;
                        progressValue = (int) pos;
                        progressBar.setProgress(progressValue);
                    }
                }
            }
        }
    };

    /**
     * Each bind goes through bindItemView, so recycled rows and the direct rebinds in playItem
     * share one path.
     */
    class ListAdapter extends RecyclerView.Adapter<CachedViewHolder> {

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public CachedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CachedViewHolder(LayoutInflater.from(MainApplication.context)
                    .inflate(R.layout.list_listreadbook_content, parent, false));
        }

        @Override
        public void onBindViewHolder(CachedViewHolder holder, int position) {
            bindItemView(holder.itemView, position);
        }
    }

    /**
     * Fills one row from items, ignoring a null view or a position out of range. For the row at
     * playingIndex it shows the control panel and stores its progress bar and time views in the
     * activity fields, so progressHandler updates whichever playing row was bound last; other rows
     * hide the controls.
     */
    private void bindItemView(View itemView, final int position) {
        if (itemView != null && position >= 0 && position < items.size()) {
            PlayItem item = items.get(position);

            TextView title = (TextView) itemView.findViewById(R.id.title);
            TextView pageIndex = (TextView) itemView.findViewById(R.id.page_index);

            title.setText(item.item.title);
            // Shows the page number in the form 第N页, e.g. 第12页 for page 12.
            pageIndex.setText("第" + item.item.page + "页");

            // 内容
            View contentView = itemView.findViewById(R.id.content);
            // A new listener on each bind captures this position, so a tap plays this row's item.
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playItem(position);
                }
            });

            // 单元标题
            if (item.isUnitStart) {
                // The unit header appears only on the first item of each unit.
                itemView.findViewById(R.id.util).setVisibility(View.VISIBLE);
                ((TextView) itemView.findViewById(R.id.util)).setText(item.item.unit);
            } else {
                itemView.findViewById(R.id.util).setVisibility(View.GONE);
            }

            if (playingIndex == position) {
                itemView.findViewById(R.id.layout_play_control).setVisibility(View.VISIBLE);

                ImageView playView = (ImageView) itemView.findViewById(R.id.button_play);
                ProgressBar progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
                TextView tvSeekbarStart = (TextView) itemView.findViewById(R.id.tv_seekbar_start);
                TextView tvSeekbarEnd = (TextView) itemView.findViewById(R.id.tv_seekbar_end);

                // The per-item times are overwritten at once by the shared texts below, so the
                // times shown come from the activity fields.
                tvSeekbarStart.setText(ReadBookUtils.formatDuration(item.currentTime));
                tvSeekbarEnd.setText(ReadBookUtils.formatDuration(item.duration));

                this.progressBar = progressBar;
                this.tvCurrentTime = tvSeekbarStart;
                this.tvTotalTime = tvSeekbarEnd;

                // progressValue restores the bar when the playing row scrolls back into view.
                progressBar.setProgress(progressValue);

                // 初始化时长
                tvCurrentTime.setText(currentTimeText);
                tvTotalTime.setText(totalTimeText);

                playView.setVisibility(View.VISIBLE);

                // 播放/暂停按钮图标
                if (item.state == PlayItem.STATE_IDLE) {
                    playView.setImageResource(R.mipmap.dub2_button_play3);
                } else if (item.state == PlayItem.STATE_PLAYING) {
                    playView.setImageResource(R.mipmap.dub2_button_paused2);
                }
            } else {
                // Both controls are hidden because a recycled view may come from a row that was
                // playing.
                itemView.findViewById(R.id.layout_play_control).setVisibility(View.GONE);
                itemView.findViewById(R.id.button_play).setVisibility(View.GONE);
            }
        }
    }

}
