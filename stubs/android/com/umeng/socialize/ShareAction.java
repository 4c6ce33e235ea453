// Stand-in for the Umeng share SDK (not served by any registry). No share app is here: a share of a
// page with a title and a link to a WeChat target is reported done, anything less as an error.
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {

    private SHARE_MEDIA platform;
    private UMWeb web;
    private UMShareListener listener;
    /** The last page handed to share(), for tests and the launcher to see. */
    public static UMWeb lastShared;

    public ShareAction(Activity activity) {
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        lastShared = web;
        if (listener == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                if (platform != null && web != null && !TextUtils.isEmpty(web.url) && !TextUtils.isEmpty(web.title)) {
                    listener.onResult(platform);
                } else {
                    listener.onError(platform, new IllegalArgumentException("nothing to share"));
                }
            }
        });
    }
}
