/*
 * Checks the connectivity service, reached through the application context, for a connected Wi-Fi
 * network.
 */
package com.syridex.core.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.syridex.base.AppInfo;

public class NetworkUtils {

    /** Whether the active network is Wi-Fi. */
    public static boolean isWifi() {
        ConnectivityManager cm = (ConnectivityManager) AppInfo.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network, a disconnected one, or a mobile data network each give false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
