/*
 * A singleton over the user_sp preferences whose string get and put prefix every key with the
 * current user's id, so several users on one device keep separate values.
 */
package com.syridex.corenew.prefs;

import com.syridex.common.prefs.BasePreferences;
import com.syridex.corenew.base.MainApplication;

/**
 * Settings of the signed-in user: each key is kept under the user's id.
 */
public class UserSpPrefs extends BasePreferences {

    private static final UserSpPrefs instance = new UserSpPrefs();

    private UserSpPrefs() {
        super("user_sp");
    }

    public static UserSpPrefs getInstance() {
        return instance;
    }

    private static String key(String key) {
        // With no signed-in user the prefix is 0: key "theme" becomes "0_theme", while user 42
        // gets "42_theme".
        return (MainApplication.currentUser == null ? 0 : MainApplication.currentUser.user_id) + "_" + key;
    }

    @Override
    public String getString(String key, String defaultValue) {
        return super.getString(key(key), defaultValue);
    }

    @Override
    public void putString(String key, String value) {
        super.putString(key(key), value);
    }
}
