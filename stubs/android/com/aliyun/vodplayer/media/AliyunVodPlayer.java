// Stand-in for the Aliyun VOD player SDK (com.aliyun.vodplayer.media): a plain device player with no
// decoder. It prepares from the play auth (the video's id and duration in its VideoMeta), then plays on
// the main thread's clock: first frame on the first start, buffering a little ahead of the position,
// completion at the end of the duration; pause, seek and release as called.
package com.aliyun.vodplayer.media;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.util.Log;
import android.view.SurfaceHolder;

import org.json.JSONObject;

public class AliyunVodPlayer implements IAliyunVodPlayer {

    /** How far ahead of the position the stand-in has "buffered". */
    private static final long BUFFER_AHEAD_MS = 20000;
    private static final long TICK_MS = 500;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnPreparedListener preparedListener;
    private OnFirstFrameStartListener firstFrameListener;
    private OnErrorListener errorListener;
    private OnCompletionListener completionListener;
    private OnBufferingUpdateListener bufferingListener;
    private SurfaceHolder display;
    private PlayerState state = PlayerState.Idle;
    private long duration, position, startedAt;
    private boolean firstFrame;
    private boolean log;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (state != PlayerState.Started) return;
            long pos = getCurrentPosition();
            if (bufferingListener != null) {
                bufferingListener.onBufferingUpdate((int) (Math.min(duration, pos + BUFFER_AHEAD_MS) * 100 / duration));
            }
            if (pos >= duration) {
                position = duration;
                state = PlayerState.Completed;
                if (completionListener != null) completionListener.onCompletion();
            } else {
                handler.postDelayed(this, Math.min(TICK_MS, duration - pos));
            }
        }
    };

    public AliyunVodPlayer(Context context) {
    }

    public void enableNativeLog() {
        log = true;
    }

    public void setOnPreparedListener(OnPreparedListener l) {
        preparedListener = l;
    }

    public void setOnFirstFrameStartListener(OnFirstFrameStartListener l) {
        firstFrameListener = l;
    }

    public void setOnErrorListener(OnErrorListener l) {
        errorListener = l;
    }

    public void setOnCompletionListener(OnCompletionListener l) {
        completionListener = l;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener l) {
        bufferingListener = l;
    }

    public void setDisplay(SurfaceHolder holder) {
        display = holder;
    }

    /**
     * Empty in this stub. In the Aliyun SDK, `surfaceChanged` tells the player that its surface's
     * size has changed, so it can redraw the video to fit.
     */
    public void surfaceChanged() {
    }

    /** Reads the video's meta from the play auth; a play auth that is not for this video is an error. */
    public void prepareAsync(AliyunPlayAuth auth) {
        try {
            JSONObject meta = new JSONObject(new String(Base64.decode(auth.getPlayAuth(), Base64.DEFAULT), "UTF-8"))
                    .getJSONObject("VideoMeta");
            if (!meta.getString("VideoId").equals(auth.getVid())) throw new IllegalArgumentException("play auth of another video");
            duration = Math.round(meta.getDouble("Duration") * 1000);
            if (duration <= 0) throw new IllegalArgumentException("no duration");
            position = 0;
            firstFrame = false;
            if (log) Log.d("AliyunVodPlayer", "prepare " + auth.getVid() + " " + auth.getQuality() + " " + duration + " ms");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (state == PlayerState.Released) return;
                    state = PlayerState.Prepared;
                    if (preparedListener != null) preparedListener.onPrepared();
                }
            });
        } catch (final Exception e) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (state == PlayerState.Released) return;
                    state = PlayerState.Error;
                    if (errorListener != null) errorListener.onError(4003, 0, "invalid play auth: " + e.getMessage());
                }
            });
        }
    }

    public void start() {
        if (state != PlayerState.Prepared && state != PlayerState.Paused) return;
        state = PlayerState.Started;
        startedAt = SystemClock.uptimeMillis();
        if (!firstFrame) {
            firstFrame = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (state == PlayerState.Started && firstFrameListener != null) firstFrameListener.onFirstFrameStart();
                }
            });
        }
        handler.removeCallbacks(tick);
        handler.post(tick);
    }

    public void pause() {
        if (state != PlayerState.Started) return;
        position = getCurrentPosition();
        state = PlayerState.Paused;
        handler.removeCallbacks(tick);
    }

    public void seekTo(int ms) {
        position = Math.max(0, Math.min(duration, ms));
        startedAt = SystemClock.uptimeMillis();
    }

    public long getDuration() {
        return duration;
    }

    public long getCurrentPosition() {
        return state == PlayerState.Started ? Math.min(duration, position + SystemClock.uptimeMillis() - startedAt) : position;
    }

    public PlayerState getPlayerState() {
        return state;
    }

    public boolean isPlaying() {
        return state == PlayerState.Started;
    }

    public void release() {
        state = PlayerState.Released;
        handler.removeCallbacksAndMessages(null);
        display = null;
    }
}
