/*
 * Fills a caller-supplied Dialog with an image ad whose picture URL is vipkid_ad.cp_img from the
 * core app config, attaching the caller's two listeners to the image and the close button. The
 * dialog ignores touches outside it. Once shown, its decor view hides the navigation bar, and a
 * visibility listener writes a fixed flag set again after every system UI change.
 */
package com.syridex.vipkid;

import android.app.Dialog;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.syridex.util.LayoutInflaterProvider;
import com.syridex.core.CoreApplication;
import com.syridex.core.CoreResources;

public class InterstitialAd {

    public static void show(final Dialog dialog, View.OnClickListener showClickListener, View.OnClickListener closeClickListener) {
        // Inflated with no parent because the view becomes the dialog's whole content.
        View view = LayoutInflaterProvider.getInflater().inflate(CoreResources.layout.activity_vipkid_interstitial, null);
        SimpleDraweeView imageView = (SimpleDraweeView) view.findViewById(CoreResources.id.image);
        imageView.setImageURI(Uri.parse(CoreApplication.config.vipkid_ad.cp_img));
        imageView.setOnClickListener(showClickListener);
        view.findViewById(CoreResources.id.btn_close).setOnClickListener(closeClickListener);

        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(view);
        dialog.show();

        dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        // Re-apply the immersive flags whenever the system bars come back
        dialog.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // The flag set chosen depends only on whether the device runs KitKat or later.
                int uiOptions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? 5894 : 1799;
                dialog.getWindow().getDecorView().setSystemUiVisibility(uiOptions);
            }
        });
    }

}
