/*
 * Gives string and boolean access to one private SharedPreferences file, named by the subclass and
 * looked up afresh on every call.
 */
package com.syridex.common.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.syridex.base.AppInfo;

/**
 * A named SharedPreferences file.
 */
public class BasePreferences {

    private final String prefsName;

    protected BasePreferences(String prefsName) {
        this.prefsName = prefsName;
    }

    private SharedPreferences prefs() {
        // AppInfo.onCreate must have run first, since appContext is null until then.
        return AppInfo.appContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a later get sees
        // the new value immediately.
        prefs().edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs().getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }
}
