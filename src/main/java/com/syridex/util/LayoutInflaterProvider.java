package com.syridex.util;

import android.content.res.AssetManager;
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

    public static LayoutInflater getInflater() {
        return LayoutInflater.from(AppInfo.appContext);
    }
}
