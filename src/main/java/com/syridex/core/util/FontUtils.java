/*
 * Creates the Typeface from fonts/HimiFont.ttf on the first call and hands back that same cached
 * instance on every later call.
 */
package com.syridex.core.util;

import android.content.res.AssetManager;
import android.graphics.Typeface;

/**
 * The app's own font, from the assets.
 */
public class FontUtils {

    private static Typeface typeface;

    public static Typeface getTypeface(AssetManager assets) {
        if (typeface == null) {
            typeface = Typeface.createFromAsset(assets, "fonts/HimiFont.ttf");
        }
        return typeface;
    }
}
