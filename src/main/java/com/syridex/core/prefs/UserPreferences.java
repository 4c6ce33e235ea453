/*
 * Lazily builds one shared preferences store named "user". It scopes string and boolean keys by
 * prepending CoreApplication.selfInfo.user_id and an underscore, and only getString, putString,
 * getBoolean and putBoolean are overridden here.
 */
package com.syridex.core.prefs;

import com.syridex.common.prefs.BasePreferences;
import com.syridex.core.CoreApplication;

/**
 * Preferences whose keys are prefixed with the current user's id.
 */
public class UserPreferences extends BasePreferences {

    private static UserPreferences instance;

    protected UserPreferences(final String prefsName) {
        super(prefsName);
    }

    public static UserPreferences getInstance() {
        // The second null check inside the lock stops two threads that both saw null from each
        // creating a store.
        if (instance == null) {
            synchronized (UserPreferences.class) {
                if (instance == null) {
                    instance = new UserPreferences("user");
                }
            }
        }
        return instance;
    }

    @Override
    public String getString(final String key, final String defaultValue) {
        // The prefix is read on every call, so changing user_id changes which entries are seen.
        // For example, user "42" with key "sound_on" becomes "42_sound_on", while a null user_id
        // gives "null_sound_on".
        return super.getString(CoreApplication.selfInfo.user_id + "_" + key,
                defaultValue);
    }

    @Override
    public void putString(final String key, final String value) {
        super.putString(CoreApplication.selfInfo.user_id + "_" + key, value);
    }

    @Override
    public boolean getBoolean(final String key, final boolean defaultValue) {
        return super.getBoolean(CoreApplication.selfInfo.user_id + "_" + key,
                defaultValue);
    }

    @Override
    public void putBoolean(final String key, final boolean value) {
        super.putBoolean(CoreApplication.selfInfo.user_id + "_" + key, value);
    }
}
