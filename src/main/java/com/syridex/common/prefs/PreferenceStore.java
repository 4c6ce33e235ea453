/*
 * Holds the single accessor for the "preferences" file, which is where CookieStore keeps the
 * cookie.
 */
package com.syridex.common.prefs;

/**
 * The app's own settings file.
 */
public class PreferenceStore extends BasePreferences {

    private static final PreferenceStore instance = new PreferenceStore();

    private PreferenceStore() {
        super("preferences");
    }

    public static PreferenceStore getInstance() {
        return instance;
    }
}
