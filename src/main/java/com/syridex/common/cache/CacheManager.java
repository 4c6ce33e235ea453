package com.syridex.common.cache;

import com.syridex.common.prefs.BasePreferences;
import com.syridex.util.CacheDirs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Whole response bodies kept by request key (get/put; an empty value means none), and text files
 * kept by their path under the cache root (save/read/delete).
 */
public class CacheManager extends BasePreferences {

    private static final CacheManager instance = new CacheManager();

    private CacheManager() {
        super("cache");
    }

    public static CacheManager getInstance() {
        return instance;
    }

    public String get(String key) {
        return getString(key, null);
    }

    public void put(String key, String value) {
        putString(key, value);
    }

    public void save(String key, String text) {
        File file = new File(CacheDirs.getCachePath(key));
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The file's text, or null when there is none. */
    public String read(String key) {
        try (InputStream in = new FileInputStream(CacheDirs.getCachePath(key))) {
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) text.write(buffer, 0, n);
            return text.toString("UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    public boolean delete(String key) {
        return new File(CacheDirs.getCachePath(key)).delete();
    }
}
