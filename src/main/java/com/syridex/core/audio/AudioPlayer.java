/*
 * Wraps one MediaPlayer at a time. play releases the previous player, prepares a new one
 * asynchronously and marks the state as playing; onPrepared then starts it from beginMs. pause,
 * resume and stop move the state between idle, playing and paused, and the listener is called from
 * onCompletion.
 */
package com.syridex.core.audio;

import android.media.AudioManager;
import android.media.MediaPlayer;

import com.syridex.rx.EventBus;
import com.syridex.rx.event.PlayEvent;

/**
 * Plays one sound from a URL at a time, from a start time; PlayEvent is posted when the sound
 * really starts.
 */
public class AudioPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

    public static final int STATE_IDLE = 0;
    public static final int STATE_PLAYING = 1;
    public static final int STATE_PAUSED = 2;

    public interface Listener {
        void onPlayComplete(MediaPlayer mp);
    }

    private MediaPlayer mediaPlayer;
    private Listener listener;
    private int state = STATE_IDLE;
    private int beginMs;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public int getState() {
        return state;
    }

    public void play(String url) {
        play(url, 0, null);
    }

    /**
     * fileMd5 names the file's content; the URL is played as it is.
     */
    public void play(String url, int beginMs, String fileMd5) {
        // The previous player is released first, so at most one exists and any late callbacks from
        // it are ignored in onPrepared.
        stop();
        this.beginMs = beginMs;
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(url);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.prepareAsync();
            // The state becomes PLAYING before preparation finishes; a pause in that window does
            // nothing, because isPlaying is still false.
            state = STATE_PLAYING;
        } catch (Exception e) {
            e.printStackTrace();
            // If setup fails, for example on a bad data source, the player is released and the
            // state returns to IDLE.
            stop();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Ignores a prepare that comes from an older, already released player, or that arrives
        // after stop has set mediaPlayer to null.
        if (mp != mediaPlayer || state != STATE_PLAYING) return;
        // For example, a beginMs of 5000 starts playback five seconds in, and 0 plays from the
        // beginning.
        if (beginMs > 0) mp.seekTo(beginMs);
        mp.start();
        EventBus.getDefault().post(new PlayEvent(System.currentTimeMillis()));
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The player stays allocated after completion until the next play or stop releases it.
        state = STATE_IDLE;
        if (listener != null) listener.onPlayComplete(mp);
    }

    public void pause() {
        if (state == STATE_PLAYING && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            state = STATE_PAUSED;
        }
    }

    public void resume() {
        // Only a PAUSED player resumes; when the player is idle or still preparing, this does
        // nothing.
        if (state == STATE_PAUSED) {
            mediaPlayer.start();
            state = STATE_PLAYING;
        }
    }

    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        state = STATE_IDLE;
    }
}
