/*
 * Shows a short toast from any thread by posting it to the main looper, using the application
 * context.
 */
package com.syridex.core;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.syridex.base.AppInfo;

public class ToastUtil {

    public static void show(final String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AppInfo.appContext, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
