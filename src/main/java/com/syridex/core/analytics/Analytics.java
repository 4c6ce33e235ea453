/*
 * Static pass-throughs to Umeng's MobclickAgent for counting events, with or without string
 * attributes.
 */
package com.syridex.core.analytics;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.Map;

/**
 * Usage events, handed to the analytics SDK.
 */
public class Analytics {

    public static void onEvent(Context context, String eventId) {
        MobclickAgent.onEvent(context, eventId);
    }

    /**
     * The attributes map is attached to the event as key-value pairs.
     */
    public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
        MobclickAgent.onEvent(context, eventId, attributes);
    }
}
