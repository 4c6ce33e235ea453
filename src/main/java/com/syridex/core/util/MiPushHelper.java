/*
 * POSTs action=push to ApiConfig.DIANDU_URL and applies the reply to the Xiaomi push client. The
 * returned alias is set, the "not logged in" (未登录) topic is unsubscribed, and each returned tag is
 * subscribed in order.
 */
package com.syridex.core.util;

import com.syridex.core.CoreApplication;
import com.syridex.core.bean.MiPushResult;
import com.syridex.download.ApiConfig;
import com.syridex.download.HttpRequestBuilder;
import com.syridex.rx.ResponseCallback;

public class MiPushHelper {
    public static void syncPushAccount() {

        HttpRequestBuilder.createNoContext(HttpRequestBuilder.TYPE_POST, ApiConfig.DIANDU_URL)
                .setType(new com.google.gson.reflect.TypeToken<MiPushResult>() {
                }.getType())
                .setParams("action", "push")
                .subscribe(new ResponseCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        // The cast relies on setType having told the request builder to produce a
                        // MiPushResult. handleResult is a helper inside the anonymous callback.
                        handleResult((MiPushResult) response);
                    }

                    public void handleResult(MiPushResult response) {
                        super.onSuccess(response);
                        com.xiaomi.mipush.sdk.MiPushClient.setAlias(CoreApplication.appContext, String.valueOf(response.alias), null);
                        // The device leaves the not-logged-in topic before it subscribes to the
                        // account's tags.
                        com.xiaomi.mipush.sdk.MiPushClient.unsubscribe(CoreApplication.appContext, "未登录", null);

                        for (int i = 0; i < response.tags.size(); i++) {
                            com.xiaomi.mipush.sdk.MiPushClient.subscribe(CoreApplication.appContext, response.tags.get(i), null);
                        }
                    }
                });
    }

}
