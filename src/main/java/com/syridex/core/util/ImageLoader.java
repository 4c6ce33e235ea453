package com.syridex.core.util;

import android.net.Uri;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Shows images from the web in the app's image views (Fresco's).
 */
public class ImageLoader {

    public static void display(String url, ImageView view) {
        ((SimpleDraweeView) view).setImageURI(Uri.parse(url));
    }

    /** Shows one of the app's own images (res:///id). */
    public static void loadResource(ImageView view, int resId) {
        ((SimpleDraweeView) view).setImageURI(com.facebook.common.util.UriUtil.getUriForResourceId(resId));
    }
}
