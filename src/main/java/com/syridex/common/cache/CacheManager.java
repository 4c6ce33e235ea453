package com.syridex.common.cache;

import com.syridex.common.prefs.BasePreferences;

/**
 * Whole response bodies kept by request key; an empty value means none.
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
}
