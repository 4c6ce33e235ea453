package com.syridex.rx;

import android.os.Handler;
import android.os.Looper;

/**
 * Static posting to the one bus. A posted Runnable is not an event: it runs on the main thread.
 */
public class EventBus2 {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void post(Object event) {
        if (event instanceof Runnable) {
            mainHandler.post((Runnable) event);
        } else {
            EventBus.getDefault().post(event);
        }
    }
}
