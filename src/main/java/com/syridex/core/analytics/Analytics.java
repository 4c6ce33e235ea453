package com.syridex.core.analytics;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * Usage events, handed to the analytics SDK.
 */
public class Analytics {

    public static void onEvent(Context context, String eventId) {
        MobclickAgent.onEvent(context, eventId);
    }
}
