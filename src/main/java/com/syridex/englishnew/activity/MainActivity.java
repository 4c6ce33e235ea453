/*
 * Runs the home screen. It reads feature flags from the shared config, wires each content block to
 * onClick, and keeps a header with the avatar, name, star count and egg day count. At start it
 * fetches version info and sets up the QQ, speech and WeChat SDKs on a background thread. It also
 * runs one egg check-in per day, keyed by a yyyyMMdd string and cached in UserSpPrefs. A Timer
 * posts messages to shakeHandler to shake the egg image, and bus subscriptions made in initEvents
 * start queued report tasks and refresh the header; onDestroy cancels the timer and disposes them.
 */
package com.syridex.englishnew.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.syridex.base.AppInfo;
import com.syridex.corenew.base.BaseActivity;
import com.syridex.corenew.base.MainApplication;
import com.syridex.core.CoreApplication;
import com.syridex.core.ToastUtil;
import com.syridex.core.analytics.Analytics;
import com.syridex.core.util.ImageLoader;
import com.syridex.core.util.UpdateDialog;
import com.syridex.corenew.prefs.UserSpPrefs;
import com.syridex.corenew.websocket.UnlockHelper;
import com.syridex.corenew.websocket.VipManager;
import com.syridex.rx.EventBus;
import com.syridex.rx.EventBus2;
import com.syridex.rx.ResponseCallback;
import com.syridex.download.ApiConfig;
import com.syridex.download.HttpRequestBuilder;
import com.syridex.core.bean.VersionInfo;
import com.syridex.english.qupeiyin.xiaoxue.R;
import com.syridex.englishnew.HimiApp;
import com.syridex.englishnew.bean.CheckinResult;
import com.syridex.englishnew.dialog.AchievementDialog;
import com.syridex.englishnew.dialog.CheckinDialog;
import com.syridex.event.user.RequestErrorEvent;
import com.syridex.event.user.UserInfoChangedEvent;
import com.syridex.corenew.user.ReportTaskProvider;
import com.syridex.corenew.user.report.CartoonReportTask;
import com.syridex.corenew.user.report.ClickReadingReportTask;
import com.syridex.corenew.user.report.DubbingReportTask;
import com.syridex.corenew.user.report.GuideReadingReportTask;
import com.syridex.corenew.user.report.SongReportTask;
import com.syridex.corenew.user.report.TranslateReportTask;
import com.syridex.corenew.user.event.SongReportEvent;
import com.syridex.corenew.user.event.ClickReadingReportEvent;
import com.syridex.corenew.user.event.DubbingReportEvent;
import com.syridex.corenew.user.event.TranslateReportEvent;
import com.syridex.corenew.user.event.CartoonReportEvent;
import com.syridex.corenew.user.event.GuideReadingReportEvent;
import com.syridex.vipkid.VipkidWapActivity;
import com.syridex.vipkid.VipkidWapFinalActivity;
import com.iflytek.cloud.SpeechUtility;
import com.tencent.tauth.Tencent;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Handles every home-screen tap itself through onClick, dispatching on the view id. Shared state
 * lives in static fields of MainApplication, HimiApp and CoreApplication rather than in this
 * activity.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Time in ms of the last back press that showed the exit toast. It starts at 0, so the first
     * press is always far outside the 2000 ms window and only shows the toast.
     */
    private long lastBackPressTime;
    private final int EXIT_INTERVAL_MILLIS = 2000;
    /**
     * showCartoon, showSong and addBlock are set only in initEvents and read in initViews. If
     * initEvents has not set them, they stay false and the cartoon, song and vipkid blocks are
     * hidden.
     */
    private boolean showCartoon;
    private boolean showSong;
    private boolean addBlock;
    private ImageView avatarView;
    private ImageView eggView;
    private ImageView vipImageView;
    private TextView nameView;
    private TextView starNumView;
    private TextView eggDayView;
    private Dialog eggSuccessDialog;
    private Dialog checkinDialog;
    /**
     * Set only when a check-in response has check_in true. showEggSuccessDialog hands it to
     * AchievementDialog.
     */
    private CheckinResult checkinResult;
    /**
     * Produces the eight-digit day key that is stored as checkin_date and compared as a plain
     * string to decide whether today's check-in already happened.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
    /**
     * The only message code that shakeHandler acts on.
     */
    private static final int MSG_SHAKE_EGG = 0;
    private Animation shakeAnimation;
    /**
     * Cancelled in onDestroy. Until then it keeps posting shake messages to shakeHandler.
     */
    private Timer timer = new Timer();
    /**
     * Holds the disposable of every subscription made in subscribeEvents, so onDestroy can release
     * all of them.
     */
    protected List<Disposable> busSubscriptions = new ArrayList<>();

    @Override
    protected void initEvents() {
        super.initEvents();

        // With no config loaded, none of the flags is touched, so all three keep their false
        // default.
        if (MainApplication.config != null) {
            showCartoon = MainApplication.config.show_cartoon;
            showSong = MainApplication.config.show_song;
            // addBlock is read from HimiApp.config and only when its admain section is present;
            // without it the vipkid block stays hidden.
            if (HimiApp.config.admain != null)
                addBlock = HimiApp.config.admain.add_block;
        }
        // Subscriptions are made here, so report events and user-info changes are handled from the
        // time events are set up until onDestroy.
        subscribeEvents();

    }

    @Override
    protected void initViews() {
        // A block whose flag is off is set to GONE, so it takes no room in the layout.
        if (!showCartoon) {
            findViewById(R.id.block_cartoon).setVisibility(View.GONE);
        }
        if (!showSong) {
            findViewById(R.id.block_song).setVisibility(View.GONE);
        }

        // refreshUserInfo, the check-in callback and shakeHandler all write to these views, so
        // they must be looked up before any of those runs.
        avatarView = (ImageView) findViewById(R.id.home_avator);
        eggView = (ImageView) findViewById(R.id.home_egg);
        nameView = (TextView) findViewById(R.id.home_name);
        starNumView = (TextView) findViewById(R.id.home_star_num);
        eggDayView = (TextView) findViewById(R.id.home_egg_day);
        vipImageView = (ImageView) findViewById(R.id.home_vip_image);
        vipImageView.setOnClickListener(this);
        // The VIP icon is chosen from the current VIP status once, when the views are set up;
        // nothing in this class updates it afterwards.
        vipImageView.setImageResource(VipManager.getVipStatusResId());

        findViewById(R.id.block_egg).setOnClickListener(this);
        findViewById(R.id.home_selfinfo_layout).setOnClickListener(this);
        findViewById(R.id.block_diandu).setOnClickListener(this);
        findViewById(R.id.block_dub).setOnClickListener(this);
        if (showCartoon) {
            findViewById(R.id.block_cartoon).setOnClickListener(this);
        }
        if (showSong) {
            findViewById(R.id.block_song).setOnClickListener(this);
        }
        findViewById(R.id.block_teach).setOnClickListener(this);
        findViewById(R.id.block_reading).setOnClickListener(this);
        findViewById(R.id.block_song).setOnClickListener(this);
        // The vipkid block is shown and clickable only when addBlock is set; otherwise it is GONE.
        if (addBlock) {
            findViewById(R.id.block_vipkid).setVisibility(View.VISIBLE);
            findViewById(R.id.block_vipkid).setOnClickListener(this);
        } else {
            findViewById(R.id.block_vipkid).setVisibility(View.GONE);
        }
        ((SimpleDraweeView) findViewById(R.id.block_reading_img)).setImageURI(Uri.parse("res://" + HimiApp.packageName + "/" + R.drawable.block_04));

    }

    /**
     * Fills the header from MainApplication.currentUser and leaves it unchanged when no user is
     * set. An avatar_id of exactly 20001 picks the boy avatar and any other value picks the girl
     * avatar. It runs from initData and again on each UserInfoChangedEvent.
     */
    private void refreshUserInfo() {
        if (MainApplication.currentUser != null) {
            avatarView.setImageResource(MainApplication.currentUser.avatar_id == 20001 ? R.drawable.box_image_avator_boy_1 : R.drawable.box_image_avator_girl_1);
            nameView.setText(MainApplication.currentUser.getInfo());
            starNumView.setText(String.valueOf(MainApplication.currentUser.star));
        }
    }

    @Override
    protected void initData() {
        super.initData();
        checkVersion();
        // The SDK setup runs on its own thread and nothing here waits for it. HimiApp.tencent is
        // therefore assigned only once that thread gets to it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HimiApp.tencent = Tencent.createInstance(HimiApp.qqAppId, MainActivity.this);
                SpeechUtility.createUtility(MainActivity.this, "appid=" + getString(R.string.IFLY_APP_ID));
                PlatformConfig.setWeixin(HimiApp.wechatAppId, HimiApp.wechatAppSecret);
            }
        }).start();

        refreshUserInfo();
        // If the saved checkin_date differs from today's key, or none is saved, checkIn asks the
        // server. Otherwise the cached count is shown and no request is made.
        if (!UserSpPrefs.getInstance().getString("checkin_date", "").equals(dateFormat.format(new Date()))) {
            checkIn();
        } else if (MainApplication.currentUser != null) {
            // Already checked in today, so this shows the cached left_days and does not call the
            // server. Without a signed-in user it shows nothing.
            eggDayView.setText(String.valueOf(MainApplication.currentUser.left_days));
        }

        // The animation is loaded before the timer is scheduled, because shakeHandler starts it on
        // every tick.
        shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake_anim);
        shakeAnimation.setInterpolator(new LinearInterpolator());
        // The first shake comes 2000 ms after start, then one every 10000 ms. TimerTask runs on
        // the timer thread, so it only posts a message and shakeHandler starts the animation.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                shakeHandler.sendEmptyMessage(MSG_SHAKE_EGG);
            }
        }, 2000, 10000);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_new_main;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
        if (busSubscriptions != null) {
            // Releases each subscription that is not yet disposed, so no bus events reach this
            // activity after it is destroyed.
            for (Disposable subscription : busSubscriptions) {
                if (!subscription.isDisposed()) {
                    subscription.dispose();
                }
            }
        }
    }

    /**
     * Clears CoreApplication.versionInfo and then posts the app's versionCode and appName to the
     * version endpoint, with caching off. Only the success callback sets the field again, so until
     * a response arrives it stays null.
     */
    private void checkVersion() {
        CoreApplication.versionInfo = null;
        HttpRequestBuilder.create(this, HttpRequestBuilder.TYPE_POST, ApiConfig.APP_VERSION_URL)
                .setUseCache(false)
                .setType(new com.google.gson.reflect.TypeToken<VersionInfo>() {}.getType())
                .setParams("version", String.valueOf(AppInfo.versionCode), "app", AppInfo.appName)
                .subscribe(new ResponseCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        handleVersion((VersionInfo) o);
                    }

                    public void handleVersion(VersionInfo versionInfo) {
                        CoreApplication.versionInfo = versionInfo;
                        // An update dialog is shown only when has_new_version is set and the
                        // activity is not finishing. The response can arrive after the user has
                        // left this screen.
                        if (versionInfo != null && versionInfo.has_new_version && !MainActivity.this.isFinishing()) {
                            new UpdateDialog(MainActivity.this, versionInfo).showDialog();
                        }
                    }
                });
    }

    /**
     * 鸡蛋签到
     */
    private void checkIn() {
        // Posts action=check_in with a builder created without a context. The loading indicator is
        // turned off, so the check-in runs silently. The same builder is captured by onError.
        HttpRequestBuilder builder = HttpRequestBuilder.createNoContext(HttpRequestBuilder.TYPE_POST, ApiConfig.DIANDU_URL);
        builder.setType(new com.google.gson.reflect.TypeToken<CheckinResult>() {}.getType())
                .setParams("action", "check_in")
                .subscribe(new ResponseCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        handleCheckinResult((CheckinResult) o);
                    }

                    // super.onSuccess runs first. When check_in is true, the egg image is
                    // box_image_egg_N_2 with N taken from egg_pic and 0 mapped to 1: egg_pic 3
                    // gives box_image_egg_3_2, and egg_pic 0 gives box_image_egg_1_2. The method
                    // then copies left_days to the user and the header, caches the result, and
                    // shows the achievement dialog when egg_success is set, otherwise the check-in
                    // dialog.
                    public void handleCheckinResult(CheckinResult result) {
                        super.onSuccess(result);
                        if (result.check_in) {
                            checkinResult = result;
                            ImageLoader.loadResource(eggView, getResources().getIdentifier("box_image_egg_" + (result.egg_pic == 0 ? 1 : result.egg_pic) + "_2", "drawable", MainActivity.this.getPackageName()));
                            if (MainApplication.currentUser != null) MainApplication.currentUser.left_days = result.left_days;
                            eggDayView.setText(String.valueOf(result.left_days));
                            // The date and the serialized result are saved together.
                            // showCheckinDialog later reads the result back from here.
                            UserSpPrefs.getInstance().putString("checkin_date", dateFormat.format(new Date()));
                            UserSpPrefs.getInstance().putString("checkin_result", new com.google.gson.Gson().toJson(result));
                            // A dialog built from an earlier result by a tap on the egg is closed and built again.
                            closeDialog(checkinDialog);
                            checkinDialog = null;
                            if (result.egg_success) {
                                showEggSuccessDialog();
                            } else {
                                showCheckinDialog();
                            }
                        } else if (MainApplication.currentUser != null) {
                            eggDayView.setText(String.valueOf(MainApplication.currentUser.left_days));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // The error event carries the failed builder itself, so its handler
                        // receives the exact request that failed along with the error message.
                        EventBus2.post(new RequestErrorEvent(e.getMessage(), builder, false));
                    }
                }.setShowLoading(false));
    }

    /**
     * Reads the result back from checkin_result in UserSpPrefs rather than from checkinResult. If
     * nothing is saved yet, the dialog is built with a null result.
     */
    private void showCheckinDialog() {
        CheckinResult result = null;
        String checkinResultInSp = UserSpPrefs.getInstance().getString("checkin_result", "");
        if (!TextUtils.isEmpty(checkinResultInSp))
            result = new com.google.gson.Gson().fromJson(checkinResultInSp, CheckinResult.class);
        // The dialog is built once and reused; a new check-in result drops it, so it is built again.
        if (checkinDialog == null) {
            checkinDialog = new CheckinDialog(this, result);
        }
        checkinDialog.show();
    }

    /**
     * Built only once, with the checkinResult current at that moment, and made non-cancelable.
     * Later calls reuse the same instance and so keep showing that first result.
     */
    private void showEggSuccessDialog() {
        if (eggSuccessDialog == null) {
            eggSuccessDialog = new AchievementDialog(this, checkinResult);
            eggSuccessDialog.setCancelable(false);
        }
        eggSuccessDialog.show();
    }

    /**
     * Each tap logs an analytics event. It then either opens UnlockHelper's dialog with the number
     * fixed for that block, or starts another activity.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.block_egg:
                Analytics.onEvent(this, "tap_egg");
                showCheckinDialog();
                break;

            case R.id.block_diandu:
                Analytics.onEvent(this, "tap_easyreading");
                UnlockHelper.showUnlockDialog(this, 1);
                break;

            case R.id.block_dub:
                Analytics.onEvent(this, "tap_dub");
                // The dub block logs two events for one tap.
                Analytics.onEvent(this, "tap_only_dub");
                UnlockHelper.showUnlockDialog(this, 5);
                break;

            case R.id.block_reading:
                Analytics.onEvent(this, "tap_guidedreading");
                UnlockHelper.showUnlockDialog(this, 4);
                break;

            case R.id.block_cartoon:
                Analytics.onEvent(this, "tap_only_cartoon");
                UnlockHelper.showUnlockDialog(this, 6);
                break;

            case R.id.block_song:
                Analytics.onEvent(this, "tap_song");
                UnlockHelper.showUnlockDialog(this, 7);
                break;

            case R.id.block_teach:
                Analytics.onEvent(this, "tap_bluefat");
                UnlockHelper.showUnlockDialog(this, 3);
                break;

            case R.id.block_vipkid:
                Analytics.onEvent(this, "vipkid_click_block");
                // add_middle, read from MainApplication.config, picks VipkidWapActivity; otherwise
                // VipkidWapFinalActivity opens. Both receive HimiApp.config's block_url under the
                // "url" extra.
                if (MainApplication.config.admain.add_middle) {
                    Intent intent = new Intent(MainActivity.this, VipkidWapActivity.class);
                    intent.putExtra("url", HimiApp.config.admain.block_url);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(MainActivity.this, VipkidWapFinalActivity.class);
                    intent.putExtra("url", HimiApp.config.admain.block_url);
                    startActivity(intent);
                }

                break;

            case R.id.home_selfinfo_layout:
                Analytics.onEvent(this, "tap_self");
                startActivity(new Intent(this, LearningProgressActivity.class));
                break;

            case R.id.home_vip_image:
                Analytics.onEvent(this, "tap_vip");
                startActivity(new Intent(this, VipBuyActivity.class));
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Two presses less than 2000 ms apart cancel pending requests and end the process with
        // System.exit(0). For example, presses at t and t+1500 ms exit. Presses at t and t+2500 ms
        // only show the toast again and restart the window from the second press.
        long currentBackPressTime = System.currentTimeMillis();
        if (currentBackPressTime - lastBackPressTime < EXIT_INTERVAL_MILLIS) {
            cancelRequests();
            System.exit(0);
        } else {
            ToastUtil.show("再按一次退出程序");
            lastBackPressTime = currentBackPressTime;
        }
    }


    /**
     * Each login event starts one report task, but only if that task has something queued. Every
     * cast must match the type ReportTaskProvider returns for that type, or it throws
     * ClassCastException.
     */
    private void subscribeEvents() {
        // Each subscription handles its events on the main thread through observeOn, so
        // start(MainActivity.this) runs there whatever thread posted the event.
        busSubscriptions.add(EventBus.getInstance().ofType(ClickReadingReportEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ClickReadingReportEvent>() {
                    @Override
                    public void accept(ClickReadingReportEvent event) throws Exception {
                        ClickReadingReportTask clickReadingReportTask = (ClickReadingReportTask) ReportTaskProvider.getTask(ReportTaskProvider.TYPE_CLICK_READING);
                        if (!clickReadingReportTask.isEmpty()) {
                            clickReadingReportTask.start(MainActivity.this);
                        }
                    }
                }));
        busSubscriptions.add(EventBus.getInstance().ofType(GuideReadingReportEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<GuideReadingReportEvent>() {
                    @Override
                    public void accept(GuideReadingReportEvent event) throws Exception {
                        GuideReadingReportTask guideReadingReportTask = (GuideReadingReportTask) ReportTaskProvider.getTask(ReportTaskProvider.TYPE_GUIDE_READING);
                        if (!guideReadingReportTask.isEmpty()) {
                            guideReadingReportTask.start(MainActivity.this);
                        }
                    }
                }));

        busSubscriptions.add(EventBus.getInstance().ofType(TranslateReportEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<TranslateReportEvent>() {
                    @Override
                    public void accept(TranslateReportEvent event) throws Exception {
                        TranslateReportTask translateReportTask = (TranslateReportTask) ReportTaskProvider.getTask(ReportTaskProvider.TYPE_TRANSLATE);
                        if (!translateReportTask.isEmpty()) {
                            translateReportTask.start(MainActivity.this);
                        }
                    }
                }));

        busSubscriptions.add(EventBus.getInstance().ofType(CartoonReportEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CartoonReportEvent>() {
                    @Override
                    public void accept(CartoonReportEvent event) throws Exception {
                        CartoonReportTask cartoonReportTask = (CartoonReportTask) ReportTaskProvider.getTask(ReportTaskProvider.TYPE_CARTOON);
                        if (!cartoonReportTask.isEmpty()) {
                            cartoonReportTask.start(MainActivity.this);
                        }
                    }
                }));
        busSubscriptions.add(EventBus.getInstance().ofType(DubbingReportEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DubbingReportEvent>() {
                    @Override
                    public void accept(DubbingReportEvent event) throws Exception {
                        DubbingReportTask dubbingReportTask = (DubbingReportTask) ReportTaskProvider.getTask(ReportTaskProvider.TYPE_DUBBING);
                        if (!dubbingReportTask.isEmpty()) {
                            dubbingReportTask.start(MainActivity.this);
                        }
                    }
                }));

        busSubscriptions.add(EventBus.getInstance().ofType(SongReportEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<SongReportEvent>() {
                    @Override
                    public void accept(SongReportEvent event) throws Exception {
                        SongReportTask songReportTask = (SongReportTask) ReportTaskProvider.getTask(ReportTaskProvider.TYPE_SONG);
                        if (!songReportTask.isEmpty()) {
                            songReportTask.start(MainActivity.this);
                        }
                    }
                }));

        // A UserInfoChangedEvent refreshes the header so the star count and user info stay current.
        busSubscriptions.add(EventBus.getInstance().ofType(UserInfoChangedEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<UserInfoChangedEvent>() {
                    @Override
                    public void accept(UserInfoChangedEvent event) throws Exception {
                        refreshUserInfo();
                    }
                }));
    }

    /**
     * Passes every activity result on to UMShareAPI, so share or login flows it started from this
     * activity receive their results.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the activity, which is
     * the main thread. handleMessage therefore runs there and may touch eggView even though the
     * timer thread sends the messages. Any other what value is ignored.
     */
    Handler shakeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_SHAKE_EGG) {
                eggView.startAnimation(shakeAnimation);
            }
        }

    };
}
