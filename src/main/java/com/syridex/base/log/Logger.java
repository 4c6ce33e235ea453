/*
 * Writes info-level messages to the Android log under one fixed tag.
 */
package com.syridex.base.log;

import android.util.Log;

public class Logger {

    private static final String TAG = "syridex";

    public static void info(String message) {
        Log.i(TAG, message);
    }
}
