/*
 * Builds and shows an alert from a VersionInfo: the title adds the version name and the message is
 * its description; "以后再说" only dismisses, while "更新" opens the url with ACTION_VIEW.
 */
package com.syridex.core.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.syridex.core.bean.VersionInfo;

/**
 * Tells of a newer version of the app; "更新" opens its download.
 */
public class UpdateDialog {

    private final Activity activity;
    private final VersionInfo versionInfo;

    public UpdateDialog(Activity activity, VersionInfo versionInfo) {
        this.activity = activity;
        this.versionInfo = versionInfo;
    }

    public void showDialog() {
        new AlertDialog.Builder(activity)
                .setTitle("发现新版本 " + versionInfo.version_name)
                .setMessage(versionInfo.desc)
                .setNegativeButton("以后再说", null)
                .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Hands the url to the system as an ACTION_VIEW intent, so whatever app
                        // handles that link opens it; the dialog itself downloads nothing.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(versionInfo.url)));
                    }
                })
                .show();
    }
}
