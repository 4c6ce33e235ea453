package com.syridex.core.util;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.syridex.base.AppInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Background music of a module's screen (asset sound/bgm_<module>.mp3, looping), one session per
 * key: resumed while the screen shows, paused when it hides, released when it closes.
 */
public class BgmManager {

    private static int sessions;
    private static final Map<String, MediaPlayer> players = new HashMap<>();

    /** A new session key of the module's music, e.g. "sound/bgm_3.mp3#1". */
    public static String generateKey(int module) {
        return "sound/bgm_" + module + ".mp3#" + (++sessions);
    }

    public static void resume(String key) {
        MediaPlayer player = players.get(key);
        if (player == null) {
            player = new MediaPlayer();
            try {
                AssetFileDescriptor fd = AppInfo.appContext.getAssets().openFd(key.substring(0, key.indexOf('#')));
                player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                fd.close();
                player.setLooping(true);
                player.prepare();
                players.put(key, player);
            } catch (Exception e) {
                e.printStackTrace();
                player.release();
                return;
            }
            player.start();
        } else {
            player.start();
        }
    }

    public static void pause(String key) {
        MediaPlayer player = players.get(key);
        if (player != null && player.isPlaying()) player.pause();
    }

    public static void release(String key) {
        MediaPlayer player = players.remove(key);
        if (player != null) player.release();
    }
}
