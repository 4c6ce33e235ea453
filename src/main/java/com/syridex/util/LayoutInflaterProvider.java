/*
 * Static helpers that return strings, string arrays, colours, drawables, assets and an inflater
 * from AppInfo.appContext, so callers need no Context of their own. Every method reads that field
 * on each call, so it must be non-null by then.
 */
package com.syridex.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;

import com.syridex.base.AppInfo;

/**
 * Static access to the application's resources, assets and inflater.
 */
public class LayoutInflaterProvider {

    public static String getString(int resId) {
        return AppInfo.appContext.getString(resId);
    }

    public static AssetManager getAssets() {
        return AppInfo.appContext.getAssets();
    }

    /**
     * The inflater is bound to the application context, so inflated views get the application's
     * theme, not an activity's.
     */
    public static LayoutInflater getInflater() {
        return LayoutInflater.from(AppInfo.appContext);
    }

    public static Context getContext() {
        return AppInfo.appContext;
    }

    public static Resources getResources() {
        return AppInfo.appContext.getResources();
    }

    public static String[] getStringArray(int resId) {
        return getResources().getStringArray(resId);
    }

    public static int getColor(int resId) {
        return getResources().getColor(resId);
    }

    public static Drawable getDrawable(int resId) {
        return getResources().getDrawable(resId);
    }
}
