/*
 * Asks the user to rate the app in a store to unlock a named item, then opens this package's store
 * page. The candidate store packages come from MainApplication.config when it holds a non-empty
 * list, otherwise from a built-in list, and the first one installed becomes the intent's target.
 * Pressing rate logs an analytics event, opens the store, schedules a "rated" flag write in
 * PreferenceStore 20 seconds later and dismisses; pressing close cancels the dialog, which stops
 * the timer so the flag is not written.
 */
package com.syridex.corenew.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.syridex.common.prefs.PreferenceStore;
import com.syridex.core.analytics.Analytics;
import com.syridex.corenew.ResourceIds;
import com.syridex.corenew.base.MainApplication;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class RateDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private String appName;
    /**
     * Filled once in initViews; order matters because findInstalledStore returns the first
     * installed entry.
     */
    private ArrayList<String> appStores = new ArrayList<>();
    private Timer timer;

    public RateDialog(Context context, String appName) {
        super(context, ResourceIds.StyleIds.commonDialog);
        this.context = context;
        this.appName = appName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.LayoutIds.dialog_rate);

        initViews();
    }

    private void initViews() {
        findViewById(ResourceIds.Ids.btn_close).setOnClickListener(this);
        findViewById(ResourceIds.Ids.btn_rate).setOnClickListener(this);
        ((TextView)findViewById(ResourceIds.Ids.text3)).setText(Html.fromHtml("评价完成就可以解锁<font color='#ef5c5f'><big>"+ appName+"</big></font>啦～"));
        // Falls back to the built-in list when the config, its rate_unlock section or its store
        // list is missing or empty.
        if (MainApplication.config == null || MainApplication.config.rate_unlock == null ||
                MainApplication.config.rate_unlock.appstores == null  || MainApplication.config.rate_unlock.appstores.size() == 0) {
            appStores.add("com.huawei.market");
            appStores.add("com.oppo.market");
            appStores.add("com.bbk.appstore");
            appStores.add("com.tencent.android.qqdownloader");
            appStores.add("com.xiaomi.market");
            appStores.add("com.qihoo.appstore");
        } else {
            appStores.addAll(MainApplication.config.rate_unlock.appstores);
        }

        // Used only for the delayed "rated" write; closing without rating stops its thread.
        timer = new Timer();
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                timer.cancel();
            }
        });
    }

    /**
     * Linear scan in list order; returns null for a null or empty list or when none of the
     * packages is installed.
     */
    public String findInstalledStore(Context context, ArrayList<String> appStores) {
        if (appStores != null && appStores.size() != 0) {
            for (int i = 0; i < appStores.size(); i++) {
                String appStore = appStores.get(i);
                if (isAppInstalled(context, appStore)) {
                    return appStore;
                }
            }
        }
        return null;
    }

    /**
     * A package counts as installed when PackageManager returns its application info; the
     * not-found exception means absent, and an empty name gives false without a lookup.
     */
    public boolean isAppInstalled(Context context, String uri) {
        boolean found = false;
        if (!TextUtils.isEmpty(uri)) {
            PackageManager pm = context.getPackageManager();
            try {
                pm.getApplicationInfo(uri, PackageManager.GET_UNINSTALLED_PACKAGES);
                found = true;
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return found;
    }

    private void openMarket(Context context) {
        String app = findInstalledStore(context, appStores);
        try {
            // Store URI for this app's own package; when no listed store was found the intent has
            // no package set, so the system picks any handler.
            Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (!TextUtils.isEmpty(app)) {
                intent.setPackage(app);
            }
            // NEW_TASK lets the start work even when the stored Context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            // A failed start, such as no matching handler, is printed and otherwise ignored;
            // onClick still schedules the flag and dismisses.
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceIds.Ids.btn_close) {
            // cancel rather than dismiss, so the cancel listener stops the timer.
            cancel();
        } else if (v.getId() == ResourceIds.Ids.btn_rate) {
            Analytics.onEvent(context, "rateunlock_goto_appstore");
            openMarket(context);
            // Mark as rated once the delay has passed
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    PreferenceStore.getInstance().putBoolean("rated", true);
                    timer.cancel();
                }
            }, 20000);
            // dismiss does not fire the cancel listener, so the task still runs after 20000 ms and
            // then cancels the timer itself.
            dismiss();
        }
    }
}
