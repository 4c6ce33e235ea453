/*
 * Splash screen. It starts Umeng analytics with the app key from the manifest meta-data, waits
 * until the user is logged in, then downloads a remote Config without cache. The config is stored
 * in HimiApp.config, its limit.s values are copied into LimitConfig.dailyLimits, and its admain
 * section decides whether a clickable splash ad with a skip countdown is shown. Without an ad, the
 * screen stays until two seconds after startTime, then opens MainActivity. All timers run on the
 * base class handler, which is cleared when the user skips or taps the ad.
 */
package com.syridex.englishnew.activity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.syridex.base.AppInfo;
import com.syridex.event.user.RequestErrorEvent;
import com.syridex.core.CoreApplication;
import com.syridex.core.bean.Config;
import com.syridex.core.analytics.Analytics;
import com.syridex.corenew.base.BaseActivity;
import com.syridex.corenew.base.LoginCallback;
import com.syridex.corenew.base.MainApplication;
import com.syridex.corenew.util.LimitConfig;
import com.syridex.rx.EventBus2;
import com.syridex.rx.ResponseCallback;
import com.syridex.download.HttpRequestBuilder;
import com.syridex.english.qupeiyin.xiaoxue.R;
import com.syridex.englishnew.HimiApp;
import com.syridex.vipkid.VipkidWapActivity;
import com.syridex.vipkid.VipkidWapFinalActivity;
import com.jaeger.library.StatusBarUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * Desc: 入口
 */
public class StartActivity extends BaseActivity {

    /**
     * Wall-clock time recorded in initEvents; the minimum splash time is measured from it.
     */
    private long startTime;
    private long splashDurationMs = 2 * 1000L;
    private TextView skipText;
    /**
     * Seconds left on the ad skip label; it counts down to -1 before MainActivity opens.
     */
    private int skipCountdown = 0;
    /**
     * Set when the ad image is tapped, so that onResume, on return from the ad page, moves on to
     * MainActivity.
     */
    private boolean adClicked;
    private long elapsedTime;


    @Override
    protected void initEvents() {
        super.initEvents();
        StatusBarUtil.setTransparent(this);
        startTime = System.currentTimeMillis();
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // A missing meta-data bundle throws here and is caught below, so analytics simply does
            // not start.
            String value = appInfo.metaData.getString("UMENG_APPKEY");
            MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(this, value, AppInfo.CHANNEL, MobclickAgent.EScenarioType.E_UM_NORMAL, true));
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_start;
    }

    @Override
    protected void initViews() {
        SimpleDraweeView simpleDraweeView = (SimpleDraweeView) findView(R.id.imageview);

        simpleDraweeView.setImageURI(Uri.parse("res://" + HimiApp.packageName + "/2131231472"));
        skipText = (TextView) findView(R.id.tx_last_time);
        skipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears every pending countdown tick and delayed start first, so no timer opens
                // MainActivity a second time.
                handler.removeCallbacksAndMessages(null);
                enterMainActivity();
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        if (MainApplication.isLoggedIn()) {
            loadConfig();
        } else {
            HimiApp.instance2.addLoginCallback(new LoginCallback() {
                @Override
                public void onComplete() {
                    loadConfig();
                }
            });
        }
    }

    private void loadConfig() {
        // Caching is disabled so each launch fetches the current config.
        final HttpRequestBuilder hrb = HttpRequestBuilder.createNoContext(HttpRequestBuilder.TYPE_GET, "http://yun.static.example/en/config/config.json");
        hrb.setUseCache(false).setType(new com.google.gson.reflect.TypeToken<Config>() {}.getType()).subscribe(new ResponseCallback() {
            @Override
            public void onSuccess(Object o) {
                onConfigLoaded((Config) o);
            }

            public void onConfigLoaded(Config config) {
                HimiApp.config = config;
                if (HimiApp.config != null && HimiApp.config.limit != null && HimiApp.config.limit.s != null) {
                    // Copies only as many limits as both hold. For example, five server values
                    // into a three-slot array fill slots 0 to 2 and drop the rest, while two
                    // values leave slot 2 at its previous value.
                    for (int i = 0; i < HimiApp.config.limit.s.size() && i < LimitConfig.dailyLimits.length; i++) {
                        LimitConfig.dailyLimits[i] = HimiApp.config.limit.s.get(i);
                    }
                }
                showSplashAd();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // On failure the error is posted on EventBus2 together with the builder, and
                // showSplashAd is not reached on this path.
                EventBus2.post(new RequestErrorEvent(e.getMessage(), hrb, true));
            }
        });
    }



    @Override
    protected void onResume() {
        super.onResume();
        // After the ad page returns, wait out any remaining splash time before moving on.
        if (adClicked) {
            enterMainAfterSplash();
        }
    }

    /**
     * 有开屏广告时显示广告和倒计时，否则等待后进入主界面
     */
    private void showSplashAd() {
        // An ad needs admain present, add_kp true, and both an image and a target URL; otherwise
        // the plain timed splash is used.
        if (HimiApp.config != null && HimiApp.config.admain != null && HimiApp.config.admain.add_kp && !TextUtils.isEmpty(HimiApp.config.admain.kp_img)
            && !TextUtils.isEmpty(HimiApp.config.admain.kp_url)) {
            // kp_long is milliseconds truncated to whole seconds. With 5000 the label shows 5,
            // then 4 down to 0 on each later second, and the next tick reaches -1 and opens
            // MainActivity, about six seconds in all.
            skipCountdown = HimiApp.config.admain.kp_long / 1000;
            skipText.setVisibility(View.VISIBLE);
            skipText.setText("跳过广告：" + skipCountdown + "秒");
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    skipCountdown--;
                    if (skipCountdown < 0) {
                        enterMainActivity();
                    } else {
                        skipText.setText("跳过广告：" + skipCountdown + "秒");
                        // Re-posts the same runnable so one tick runs each second until the
                        // countdown ends.
                        handler.postDelayed(this, 1000L);
                    }
                }
            }, 1000L);
            SimpleDraweeView simpleDraweeView = (SimpleDraweeView) findView(R.id.imageview);
            simpleDraweeView.setImageURI(Uri.parse(HimiApp.config.admain.kp_img));
            simpleDraweeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    adClicked = true;
                    handler.removeCallbacksAndMessages(null);
                    Analytics.onEvent(StartActivity.this, "vipkid_kp");
                    // add_middle chooses which of the two web activities opens kp_url.
                    if (MainApplication.config.admain.add_middle) {
                        Intent intent = new Intent(StartActivity.this, VipkidWapActivity.class);
                        intent.putExtra("url", CoreApplication.config.admain.kp_url);
                        StartActivity.this.startActivity(intent);
                    } else {
                        Intent intent = new Intent(StartActivity.this, VipkidWapFinalActivity.class);
                        intent.putExtra("url", CoreApplication.config.admain.kp_url);
                        StartActivity.this.startActivity(intent);
                    }
                }
            });
        } else {
            enterMainAfterSplash();
        }
    }

    /**
     * 启动页停留满设定时间后进入主界面
     */
    private void enterMainAfterSplash() {
        // The delay is what remains of the two seconds since startTime: config ready at 700 ms
        // waits 1300 ms. Handler treats a negative remainder, as after a long ad visit, as zero
        // and runs at once.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                enterMainActivity();
            }
        }, (startTime + splashDurationMs) - System.currentTimeMillis());
    }

    /**
     * 跳转到主界面
     */
    private void enterMainActivity() {
        startActivity(new Intent(this, MainActivity.class));
        cancelRequests();
    }
}
