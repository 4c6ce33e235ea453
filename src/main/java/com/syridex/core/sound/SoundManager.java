package com.syridex.core.sound;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.syridex.base.AppInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Short sounds from the assets (loaded once and kept) and sound files, one player per path.
 */
public class SoundManager {

    private static final SoundManager instance = new SoundManager();

    private final Map<String, MediaPlayer> effects = new HashMap<>();
    private final Map<String, MediaPlayer> players = new HashMap<>();

    public static SoundManager instance() {
        return instance;
    }

    /** Loads an asset sound, so that playSound starts it at once. */
    public void preload(String asset) {
        if (!effects.containsKey(asset)) {
            MediaPlayer player = create(asset, true);
            if (player != null) effects.put(asset, player);
        }
    }

    public void playSound(String asset) {
        preload(asset);
        MediaPlayer player = effects.get(asset);
        if (player != null) {
            player.seekTo(0);
            player.start();
        }
    }

    /** Plays a sound file (or an asset) from its start. */
    public MediaPlayer play(String path, boolean loop, boolean asset) {
        release(path);
        MediaPlayer player = create(path, asset);
        if (player != null) {
            player.setLooping(loop);
            player.start();
            players.put(path, player);
        }
        return player;
    }

    /** Plays a sound file from beginMs. */
    public MediaPlayer play(String path, boolean loop, int beginMs) {
        MediaPlayer player = play(path, loop, false);
        if (player != null) player.seekTo(beginMs);
        return player;
    }

    /** Ends the play of a file started with play: it sounds once, up to here. */
    public void playOnce(String path) {
        MediaPlayer player = players.get(path);
        if (player != null && player.isPlaying()) player.pause();
    }

    public void stopAll() {
        for (MediaPlayer player : players.values()) {
            if (player.isPlaying()) player.pause();
        }
        for (MediaPlayer player : effects.values()) {
            if (player.isPlaying()) player.pause();
        }
    }

    /** Releases every file player; the loaded asset sounds stay. */
    public void reset() {
        for (Iterator<MediaPlayer> it = players.values().iterator(); it.hasNext(); ) {
            it.next().release();
            it.remove();
        }
    }

    public void release(String path) {
        MediaPlayer player = players.remove(path);
        if (player != null) player.release();
    }

    public void unload(String asset) {
        MediaPlayer player = effects.remove(asset);
        if (player != null) player.release();
    }

    private static MediaPlayer create(String path, boolean asset) {
        MediaPlayer player = new MediaPlayer();
        try {
            if (asset) {
                AssetFileDescriptor fd = AppInfo.appContext.getAssets().openFd(path);
                player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                fd.close();
            } else {
                player.setDataSource(path);
            }
            player.prepare();
            return player;
        } catch (Exception e) {
            e.printStackTrace();
            player.release();
            return null;
        }
    }
}
