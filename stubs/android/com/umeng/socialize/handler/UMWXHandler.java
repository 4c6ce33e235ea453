// Stand-in for the Umeng share SDK (not served by any registry): the WeChat handler gives the
// real WeChat SDK's API object for the configured app id.
package com.umeng.socialize.handler;

import android.content.Context;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.PlatformConfig;

public class UMWXHandler extends UMSSOHandler {

    private final Context context;

    public UMWXHandler(Context context) {
        this.context = context;
    }

    public IWXAPI getWXApi() {
        IWXAPI api = WXAPIFactory.createWXAPI(context, PlatformConfig.weixinId);
        api.registerApp(PlatformConfig.weixinId);
        return api;
    }
}
