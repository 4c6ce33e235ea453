/*
 * Stores one cookie string under a single key in the app's settings file, and HttpClient reads it
 * for each request.
 */
package com.syridex.common.http;

import com.syridex.common.prefs.PreferenceStore;

/**
 * Keeps the session cookie (name=value, without its attributes) across starts.
 */
public class CookieStore {

    private static final String KEY = "cookie";

    public static void save(String setCookieHeader) {
        // A null or empty header leaves the stored cookie as it was.
        if (setCookieHeader == null || setCookieHeader.length() == 0) return;
        int end = setCookieHeader.indexOf(';');
        // Only the text before the first ';' is kept, so "sid=abc; Path=/" is stored as "sid=abc".
        PreferenceStore.getInstance().putString(KEY, end < 0 ? setCookieHeader : setCookieHeader.substring(0, end));
    }

    public static String getCookie() {
        // Returns an empty string if nothing has been saved yet or after clear.
        return PreferenceStore.getInstance().getString(KEY, "");
    }

    public static void clear() {
        PreferenceStore.getInstance().putString(KEY, "");
    }
}
