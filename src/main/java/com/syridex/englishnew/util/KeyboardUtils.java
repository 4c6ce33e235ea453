/*
 * Hides the soft keyboard for the window that holds the given view, using the application context;
 * a null view does nothing.
 */
package com.syridex.englishnew.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.syridex.englishnew.HimiApp;

public class KeyboardUtils {
    public static void hideKeyboard(View v) {
        if (v != null) {
            InputMethodManager imm = (InputMethodManager) HimiApp.context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
