/*
 * Application base that sets up process-wide state in onCreate and exposes it through static
 * fields: the running instance, the saved user info, the remote config, platform keys and the
 * share and push SDK handles. onCreate runs a fixed order: image pipeline, storage dirs, cached
 * user info, an asynchronous config request, then the test-mode URL switch, social platform keys,
 * and push registration in the main process only. The config arrives later through a callback that
 * stores it and posts ConfigLoadedEvent, so code reading config must allow for null. Static login
 * helpers delegate to overridable instance methods on the shared application object, so subclasses
 * can change the rules.
 */
package com.syridex.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.facebook.common.internal.Supplier;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory;
import com.facebook.imagepipeline.cache.MemoryCacheParams;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.syridex.base.AppInfo;
import com.syridex.common.http.HttpClient;
import com.syridex.base.log.Logger;
import com.syridex.common.prefs.PreferenceStore;
import com.syridex.util.LayoutInflaterProvider;
import com.syridex.download.ApiConfig;
import com.syridex.download.HttpRequestBuilder;
import com.syridex.rx.EventBus2;
import com.syridex.rx.ResponseCallback;
import com.syridex.vipkid.ConfigLoadedEvent;
import com.syridex.core.audio.AudioService;
import com.syridex.core.bean.Config;
import com.syridex.core.bean.Selfinfo;
import com.syridex.core.bean.VersionInfo;
import com.syridex.core.util.StoragePaths;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.tauth.Tencent;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.handler.UMWXHandler;

import java.util.List;

public abstract class CoreApplication extends AppInfo implements Thread.UncaughtExceptionHandler {

    public static CoreApplication instance;

    public static Selfinfo selfInfo;// 用户信息

    public static Config config;

    public static boolean isTest;

    public static String qqAppId;
    public static String qqAppKey;
    public static String wechatAppId;
    public static String wechatAppSecret;

    public static Tencent tencent;

    public static IWXAPI wxApi;

    public static VersionInfo versionInfo;

    public static int processType;
    public static final int PROCESS_MAIN = 0; // 主进程
    public static final int PROCESS_PUSH = 1; // 推送进程

    //记录当前显示的activity
    public Activity currentActivity;

    @Override
    public void onCreate() {
        super.onCreate();

        // Set first so that any code run by the later steps can already reach the application
        // through instance.
        instance = this;

        android.support.multidex.MultiDex.install(this);


        initStub();

        initImageLoader();

        StoragePaths.initDirs();

        // Restores selfInfo before the login helpers are used; it stays null when nothing was
        // saved.
        loadSelfInfo();

        // Only starts the request; config stays null until its callback runs.
        loadConfig();

        isTest = getResources().getBoolean(com.syridex.core.R.bool.is_test);
        // In test builds ApiConfig.ROOT_URL is switched to a local address and refreshUrls is
        // called; this runs after loadConfig, whose request uses its own fixed URL.
        if (isTest) {
            ApiConfig.ROOT_URL = "http://192.168.1.21/api/v1.2";
            ApiConfig.refreshUrls();
        }

        qqAppId = LayoutInflaterProvider.getString(com.syridex.core.R.string.QQ_APP_ID);
        qqAppKey = LayoutInflaterProvider.getString(com.syridex.core.R.string.QQ_APP_KEY);
        wechatAppId = LayoutInflaterProvider.getString(com.syridex.core.R.string.WECHAT_APP_ID);
        wechatAppSecret = LayoutInflaterProvider.getString(com.syridex.core.R.string.WECHAT_APP_SECRET);

        PlatformConfig.setQQZone(qqAppId, qqAppKey);
        PlatformConfig.setWeixin(wechatAppId, wechatAppSecret);

        // The cast relies on the WEIXIN handler being a UMWXHandler; wxApi is read from it after
        // PlatformConfig has received the keys.
        UMWXHandler wxHandler = (UMWXHandler) UMShareAPI.get(this)
                .getHandler(com.umeng.socialize.bean.SHARE_MEDIA.WEIXIN);
        wxApi = wxHandler.getWXApi();

        // Registers push only in the process named after the package, so other processes of the
        // app skip it.
        if (isMainProcess()) {
            com.xiaomi.mipush.sdk.MiPushClient.registerPush(this, LayoutInflaterProvider.getString(com.syridex.core.R.string.APP_ID_MIPUSH),
                    LayoutInflaterProvider.getString(com.syridex.core.R.string.APP_KEY_MIPUSH));
        }

        // Assigned last, so during the steps above processType still holds its default 0, which
        // equals PROCESS_MAIN.
        processType = getProcessType();
    }

    /**
     * Looks for a running process entry with this pid and the package name; returns false when
     * none matches.
     */
    private boolean isMainProcess() {
        boolean isMainProcess = false;
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                isMainProcess = true;
                break;
            }
        }
        return isMainProcess;
    }

    protected void loadSelfInfo() {
        // Maps the JSON saved under the selfinfo key with Gson; with no saved value selfInfo keeps
        // what it already held.
        String selfInfoJsonText = PreferenceStore.getInstance().getString("selfinfo", null);
        if (selfInfoJsonText != null) {
            com.google.gson.Gson gson = new com.google.gson.Gson();
            selfInfo = gson.fromJson(selfInfoJsonText, Selfinfo.class);
        }

    }

    protected void loadConfig() {
        // Fixed URL with caching on; the callback stores the Config before posting
        // ConfigLoadedEvent, so listeners find config already set.
        HttpRequestBuilder.createNoContext(HttpRequestBuilder.TYPE_GET, "http://static.example/en/config/config.json")
                .setUseCache(true)
                .setType(new com.google.gson.reflect.TypeToken<Config>() {}.getType())
            .subscribe(new ResponseCallback() {

                @Override
                public void onSuccess(Object obj) {
                    handleConfig((Config) obj);
                }

                public void handleConfig(Config config) {
                    CoreApplication.config = config;
                    EventBus2.post(new ConfigLoadedEvent());
                }
            });
    }

    private void initImageLoader() {
        // The memory cache budget is one eighth of the VM's max heap, e.g. a 256 MB heap gives 32
        // MB, used for the cache, the eviction queue and the largest single image, with image
        // counts left unbounded.
        long maxMemory = Runtime.getRuntime().maxMemory();
        final int maxNum = Integer.MAX_VALUE;
        final int memCacheSize = (int) (maxMemory / 8);

        final MemoryCacheParams bitmapCacheParams = new MemoryCacheParams(
                memCacheSize, // 内存缓存大小
                maxNum, // 内存中最大图片数量
                memCacheSize, // 待回收队列大小
                maxNum, // 待回收队列中最大图片数量
                memCacheSize);// 单个图片的最大大小
        // Returns the same params object on every call, so the sizes are fixed at startup.
        Supplier<MemoryCacheParams> supplier = new Supplier<MemoryCacheParams>() {
            @Override
            public MemoryCacheParams get() {
                return bitmapCacheParams;
            }
        };
        // Image loading goes through the OkHttp client held by HttpClient.
        ImagePipelineConfig imagePipelineConfig = OkHttpImagePipelineConfigFactory.newBuilder(getApplicationContext(),HttpClient.getInstance().getOkHttpClient())
                .setBitmapMemoryCacheParamsSupplier(supplier)
                .build();
        Fresco.initialize(getApplicationContext(), imagePipelineConfig);

    }

    private void initStub() {
    }

    @Override
    public void onTerminate() {
        Logger.info("HimiCoreApp onTerminate");
        stopService(new Intent(this, AudioService.class));
        super.onTerminate();
    }

    // 程序出现致命错误后执行的方法
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Prints and logs the throwable, lets the analytics SDK record that the process is ending,
        // then exits with status 0.
        ex.printStackTrace();

        Logger.info(" uncaughtException : " + ex.getMessage());

        com.umeng.analytics.MobclickAgent.onKillProcess(this);

        // 从操作系统中结束掉当前程序的进程
        System.exit(0);
    }

    /**
     * 获取进程类型
     */
    protected int getProcessType() {
        // The base class reports PROCESS_MAIN; subclasses override it to report another type.
        return PROCESS_MAIN;
    }



    /**
     * Delegates to hasLoginSession on the shared application object, so a subclass can replace the
     * rule.
     */
    public static boolean isLoggedIn() {
        return ((CoreApplication)application).hasLoginSession();
    }


    public static boolean isAutoSignupAllowed() {
        return ((CoreApplication)application).checkAutoSignup();
    }

    protected boolean checkAutoSignup() {
        // True when no one is logged in, or when the logged-in user has auto_signup set.
        return !isLoggedIn() || (selfInfo != null && selfInfo.auto_signup);
    }

    protected boolean hasLoginSession() {
        // A null selfInfo, e.g. nothing restored by loadSelfInfo, counts as logged out.
        return selfInfo != null && selfInfo.isLogin();
    }

    public void setCurrentActivity(Activity currentActivity) {
        this.currentActivity = currentActivity;
    }

}
