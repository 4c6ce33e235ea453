// Stand-in for the QQ Connect SDK (not served by any registry): the app only keeps an instance.
package com.tencent.tauth;

import android.content.Context;

public class Tencent {

    public final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }
}
