/*
 * Video player screen: it takes an AliyunVideo from the intent, or fetches one by id and type,
 * then prepares the player with its vid and play auth. Player callbacks drive the UI: prepared
 * hides loading, starts playback and begins a one-second progress loop; the first frame removes
 * the black cover; completion logs an event, finishes, and opens a task screen or the result
 * screen. A Handler on this activity runs the progress ticks and a five-second auto-hide of the
 * controls. The player state is saved in onStop and restored in onResume, and onDestroy releases
 * the player and nulls the handler, which later calls check for.
 */
package com.syridex.core.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.aliyun.vodplayer.media.AliyunPlayAuth;
import com.aliyun.vodplayer.media.AliyunVodPlayer;
import com.aliyun.vodplayer.media.IAliyunVodPlayer.OnBufferingUpdateListener;
import com.aliyun.vodplayer.media.IAliyunVodPlayer.OnCompletionListener;
import com.aliyun.vodplayer.media.IAliyunVodPlayer.OnErrorListener;
import com.aliyun.vodplayer.media.IAliyunVodPlayer.OnFirstFrameStartListener;
import com.aliyun.vodplayer.media.IAliyunVodPlayer.OnPreparedListener;
import com.aliyun.vodplayer.media.IAliyunVodPlayer.PlayerState;
import com.syridex.core.CoreApplication;
import com.syridex.core.R;
import com.syridex.core.ToastUtil;
import com.syridex.core.analytics.Analytics;
import com.syridex.core.bean.AliyunVideo;
import com.syridex.core.bean.HimiVideo;
import com.syridex.core.util.IntentHelper;
import com.syridex.core.util.TimeUtils;
import com.syridex.util.DisplayUtils;
import com.syridex.download.ApiConfig;
import com.syridex.download.HttpRequestBuilder;
import com.syridex.rx.ResponseCallback;

public class AliyunVideoActivity extends BaseActivity
        implements Handler.Callback, View.OnClickListener {

    private SurfaceView surfaceView;

    private TextView currentPositionText, totalDurationText;
    private SeekBar progressBar;

    private View optionsLayout;
    private View titleLayout;

    private ImageView actionButton;

    private View blackCover;

    private AliyunVodPlayer player;

    private AliyunVideo video;

    /**
     * Saved by pausePlayback in onStop and read by resumePlayback; it is null until the first
     * stop, so the first onResume leaves the player alone.
     */
    private PlayerState playerState;

    /**
     * Message ids dispatched in handleMessage: a progress tick and the controls auto-hide.
     */
    private final int MSG_PROGRESS = 1;
    private final int MSG_HIDE_CONTROLS = 2;

    /**
     * Uses this activity as its callback; releasePlayer sets it to null, which cancelProgress and
     * scheduleHideControls check for.
     */
    private Handler handler = new Handler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentLayout(R.layout.activity_aliyun_vedio);

        surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        surfaceView.setOnClickListener(this);
        // Keeps the screen awake while the surface is shown.
        surfaceView.setKeepScreenOn(true);

        optionsLayout = findView(R.id.options_layout);
        currentPositionText = (TextView) findView(R.id.currentPosition);
        totalDurationText = (TextView) findView(R.id.totalDuration);
        progressBar = (SeekBar) findView(R.id.progress);

        blackCover = findView(R.id.black_cover);

        actionButton = (ImageView) findView(R.id.action);
        actionButton.setOnClickListener(this);
        titleLayout = findView(R.id.video_title_layout);
        findView(R.id.iv_back).setOnClickListener(this);
        TextView name = (TextView) findView(R.id.tv_title);
        name.setText(getIntent().getStringExtra("extra_name"));

        player = new AliyunVodPlayer(this);
        player.enableNativeLog();
        // Loading is hidden and the progress loop starts before start is called, once the player
        // knows the duration.
        player.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared() {
                hideLoading();
                updateProgress();
                player.start();
            }
        });

        // The black cover hides the surface until the first real frame is drawn.
        player.setOnFirstFrameStartListener(new OnFirstFrameStartListener() {
            @Override
            public void onFirstFrameStart() {
                blackCover.setVisibility(View.GONE);
            }
        });

        // Errors only hide the loading view; the screen stays open.
        player.setOnErrorListener(new OnErrorListener() {
            @Override
            public void onError(int errorCode, int errorEvent, String errorMessage) {
                hideLoading();
            }
        });

        final Intent intent = getIntent();
        video = intent.getParcelableExtra("extra_data");
        int id;
        int type;
        // A parcelable video in the intent takes priority; otherwise extra_id and extra_type are
        // read, each -1 when absent.
        if (video != null) {
            id = video.getId();
            type = video.getVideoType();
        } else {
            id = intent.getIntExtra("extra_id", -1);
            type = intent.getIntExtra("extra_type", -1);
        }

        // Final copies of id and type for use inside the completion callback.
        final int videoId =  id, videoType= type;
        player.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion() {
                cancelProgress();

                Analytics.onEvent(getApplicationContext(),
                        videoType == HimiVideo.TYPE_CARTOON ? "island_cartoon_episode_complete"
                                : "island_songs_audio_complete");

                // finish only marks this screen to close, so the next screen below still starts.
                finish();

                // A non-zero task_id opens that task's intent; otherwise the result screen gets
                // the video, with id and type written back from the intent values, and this class
                // name under extra_name.
                int taskId = getIntent().getIntExtra("task_id", 0);
                if (taskId != 0) {
                    startActivity(IntentHelper.createIntent(getApplicationContext(), taskId));
                } else {
                    Intent resultIntent = new Intent(getApplicationContext(), IslandResultActivity.class);
                    // video here is the one loadVideo stored, which may be the fetched object
                    // rather than an intent extra.
                    video.setId(videoId);
                    video.setVideoType(videoType);
                    resultIntent.putExtra("extra_data", video);
                    resultIntent.putExtra("extra_name", AliyunVideoActivity.this.getClass().getName());

                    startActivity(resultIntent);
                }
            }
        });

        player.setOnBufferingUpdateListener(new OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(int buffered) {
                updateBuffer(buffered);
            }
        });

        // The display is set now and again in surfaceCreated, since the holder's surface can be
        // created again later.
        player.setDisplay(surfaceView.getHolder());
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {

            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                player.setDisplay(surfaceHolder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
                player.surfaceChanged();
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
            }
        });

        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeks 1000 before the dragged position, e.g. 30000 becomes 29000; a drag near
                // the start gives a value below 0.
                AliyunVideoActivity.this.player.seekTo(seekBar.getProgress() - 1000);
                scheduleHideControls();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }
        });

        // With a video from the intent playback is prepared at once; otherwise a GET to HIMI_URL
        // with action video_play_info, id and type, cache on but forced update, returns an
        // AliyunVideo, and failure shows the load error view.
        if (video != null) {
            loadVideo(video);
        } else {
            addRequest(HttpRequestBuilder.create(this, HttpRequestBuilder.TYPE_GET,
                    ApiConfig.HIMI_URL)
                    .setType(new com.google.gson.reflect.TypeToken<AliyunVideo>() {
                    }.getType()).setUseCache(true)
                    .setForceUpdate(true)
                    .setParams("action", "video_play_info", "id", String.valueOf(id),
                            "type", String.valueOf(type))
                    .subscribe(new ResponseCallback() {

                        @Override
                        public void onSuccess(Object obj) {
                            handleVideo((AliyunVideo) obj);
                        }

                        @Override
                        public void onError(Throwable error) {
                            super.onError(error);
                            showLoadError();
                        }

                        public void handleVideo(AliyunVideo video) {
                            loadVideo(video);
                        }
                    }));
        }
    }

    /**
     * Needs both play auth and video id; with either one empty it shows a toast and closes.
     * Quality OD is requested.
     */
    private void loadVideo(AliyunVideo video) {
        this.video = video;
        String playAuth = video.getPlay_auth();
        String videoId = video.getVideo_id();
        if (!TextUtils.isEmpty(playAuth) && !TextUtils.isEmpty(videoId)) {

            AliyunPlayAuth.AliyunPlayAuthBuilder builder = new AliyunPlayAuth.AliyunPlayAuthBuilder();
            builder.setVid(videoId);
            builder.setQuality("OD");
            builder.setPlayAuth(playAuth);
            player.prepareAsync(builder.build());
        } else {
            ToastUtil.show("视频数据异常，请重试");
            finish();
        }
    }

    /**
     * buffered is a percentage of the duration, e.g. duration 200000 and 25 give a secondary
     * progress of 50000.
     */
    private void updateBuffer(int buffered) {
        int total = (int) player.getDuration();
        progressBar.setSecondaryProgress((int) (total * buffered * 1f / 100));
    }

    /**
     * Sets the bar max to the duration so progress and buffer share one scale, then queues
     * MSG_PROGRESS, whose handling calls this again, making a loop every 1000 ms until
     * cancelProgress.
     */
    private void updateProgress() {
        int pos = (int) player.getCurrentPosition();
        currentPositionText.setText(TimeUtils.formatDuration(pos));
        int duration = (int) player.getDuration();
        totalDurationText.setText(TimeUtils.formatDuration(duration));
        progressBar.setMax(duration);
        progressBar.setProgress(pos);

        scheduleProgress();
    }

    private void scheduleProgress() {
        // Removing first keeps a single pending tick even when called repeatedly.
        handler.removeMessages(MSG_PROGRESS);
        handler.sendEmptyMessageDelayed(MSG_PROGRESS, 1000);
    }

    private void cancelProgress() {
        if (handler != null) {
            handler.removeMessages(MSG_PROGRESS);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumePlayback();
    }

    @Override
    protected void onStop() {
        super.onStop();
        pausePlayback();
    }

    /**
     * A saved Paused state calls pause again and Started calls start; any other state, including
     * null, leaves the player alone.
     */
    private void resumePlayback() {
        if (playerState == PlayerState.Paused) {
            player.pause();
        } else if (playerState == PlayerState.Started) {
            player.start();
        }
    }

    private void pausePlayback() {
        // The state is recorded before pausing, so a player that was playing comes back as Started
        // on resume.
        playerState = player.getPlayerState();
        if (player.isPlaying()) {
            player.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releasePlayer();
    }

    private void releasePlayer() {
        // Releases the player first, then drops pending messages and nulls the handler so no
        // queued tick reaches the released player.
        player.release();

        cancelProgress();

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Portrait shows the status bar and sizes the surface to 16:9 of the screen's short side,
        // e.g. 1080 gives a height of 607; landscape goes fullscreen and fills both directions.
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 显示状态栏
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            surfaceView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

            ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
            params.height = (int) (DisplayUtils.shortSide * 9f / 16f);
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 隐藏状态栏
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            surfaceView
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_FULLSCREEN);

            ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.surfaceView == id) {
            toggleControls();
        } else if (R.id.action == id) {
            // Only Started and Paused toggle; the icon then shows the action the next tap
            // performs.
            PlayerState playState = player.getPlayerState();
            if (PlayerState.Started == playState) {
                player.pause();
                actionButton.setImageResource(R.drawable.ic_play);
            } else if (PlayerState.Paused == playState) {
                player.start();
                actionButton.setImageResource(R.drawable.ic_pause);
            }

            // Every tap on the action button restarts the hide timer.
            scheduleHideControls();
        } else if (R.id.iv_back == id) {
            onBackPressed();
        }
    }

    private void toggleControls() {
        // Options and title layouts always share one visibility.
        int visibility = optionsLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
        optionsLayout.setVisibility(visibility);
        titleLayout.setVisibility(visibility);

        scheduleHideControls();
    }

    /**
     * Queues a hide only while the controls are visible; the hide message calls toggleControls,
     * which sets them to GONE, so no further hide is queued.
     */
    private void scheduleHideControls() {
        if (handler != null) {
            handler.removeMessages(MSG_HIDE_CONTROLS);
            if (optionsLayout.getVisibility() == View.VISIBLE) {
                handler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLS, 5000);
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_PROGRESS:
                updateProgress();
                break;
            case MSG_HIDE_CONTROLS:
                toggleControls();
                break;
        }
        // Returning false lets the Handler's own handleMessage run as well.
        return false;
    }

    @Override
    public void onBackPressed() {
        // With no config or no vipkid_ad the default back action runs at once; both branches of
        // the flag check below also call the default back action.
        if (CoreApplication.config == null || CoreApplication.config.vipkid_ad == null) {
            super.onBackPressed();
            return;
        }
        if (CoreApplication.config.vipkid_ad.add && CoreApplication.config.vipkid_ad.add_cp) {
            super.onBackPressed();
        } else {
            super.onBackPressed();
        }

    }
}
