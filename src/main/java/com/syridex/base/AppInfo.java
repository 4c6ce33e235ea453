package com.syridex.base;

import android.app.Application;
import android.content.Context;

import com.syridex.util.DisplayUtils;

import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.plugins.RxJavaPlugins;

/**
 * Application base: holds the process-wide application and context references that the rest of
 * the code reads statically.
 */
public abstract class AppInfo extends Application {

    public static Application application;
    public static Context instance;
    public static Context appContext;
    public static Context context;
    public static final String CHANNEL = "official";
    public static int versionCode;
    public static String appName;

    public static Context getContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        instance = this;
        appContext = getApplicationContext();
        context = appContext;
        try {
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        appName = getPackageName();
        if (this instanceof Thread.UncaughtExceptionHandler) {
            Thread.setDefaultUncaughtExceptionHandler((Thread.UncaughtExceptionHandler) this);
        }
        // An answer that arrives after its screen has gone has no one to go to: it is dropped.
        RxJavaPlugins.setErrorHandler(e -> {
            if (!(e instanceof UndeliverableException)) {
                Thread.currentThread().getUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
            }
        });
        DisplayUtils.initMetrics();
    }
}
