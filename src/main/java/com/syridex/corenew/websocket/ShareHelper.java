/*
 * Builds a web link share with a title, description and link, and hands it to the share SDK for
 * one platform. When a share of the unlock kind succeeds, the callback writes "shared" to
 * preferences. UnlockHelper reads that flag to stop treating share-locked modules as locked; no
 * other callback or kind writes anything.
 */
package com.syridex.corenew.websocket;

import android.app.Activity;
import android.content.Context;

import com.syridex.common.prefs.PreferenceStore;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

/**
 * Shares a web page through the share SDK. Kinds: 0 unlock, 1 translation, 2 quiz, 3 weekly
 * report; a done unlock share unlocks the shared modules ("shared").
 */
public class ShareHelper {

    public static final int KIND_UNLOCK = 0;

    public static void share2(Context context, SHARE_MEDIA media, String title, String content, String link, final int kind) {
        UMWeb web = new UMWeb(link);
        web.setTitle(title);
        web.setDescription(content);
        // The context is cast to Activity, because ShareAction is built from one.
        new ShareAction((Activity) context).setPlatform(media).withMedia(web).setCallback(new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
            }

            @Override
            public void onResult(SHARE_MEDIA platform) {
                // Set only on a reported success; an error or a cancel leaves the flag as it was.
                if (kind == KIND_UNLOCK) PreferenceStore.getInstance().putBoolean("shared", true);
            }

            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
            }
        }).share();
    }
}
