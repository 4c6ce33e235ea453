package com.syridex.core.util;

import android.content.res.AssetManager;
import android.graphics.Typeface;

public class FontUtils {

    public static Typeface getTypeface(AssetManager assets) {
        return Typeface.DEFAULT_BOLD;
    }
}
