/*
 * Shows the profile settings screen: avatar, name and grade, VIP state, and buttons that open
 * dialogs for editing the profile, binding a phone, switching account or clearing cache, or that
 * start VipBuyActivity. The window background is made transparent and the status bar transparent,
 * so the back button and a top spacer are sized to the status bar height. The view is filled in
 * initViews and again on each UserInfoChangedEvent, through a bus subscription made in onCreate
 * and disposed in onDestroy.
 */
package com.syridex.englishnew.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syridex.corenew.base.BaseActivity;
import com.syridex.corenew.base.MainApplication;
import com.syridex.corenew.websocket.VipManager;
import com.syridex.corenew.dialog.LoginDialog;
import com.syridex.core.analytics.Analytics;
import com.syridex.rx.EventBus;
import com.syridex.englishnew.dialog.AvatarChooseDialog;
import com.syridex.englishnew.dialog.BindPhoneDialog;
import com.syridex.englishnew.dialog.CleanCacheDialog;
import com.syridex.englishnew.dialog.GradeChooseDialog;
import com.syridex.englishnew.dialog.ModifyNicknameDialog;
import com.syridex.event.user.UserInfoChangedEvent;
import com.syridex.util.DisplayUtils;
import com.syridex.english.qupeiyin.xiaoxue.R;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private TextView avatarBtn;
    private TextView nicknameBtn;
    private TextView gradeBtn;
    private TextView phoneBtn;
    private TextView loginPhoneBtn;
    private TextView loginAccountBtn;
    private TextView settingBtn;
    private Disposable subscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A transparent window background lets the layout show through behind the content.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Refreshes the shown user info whenever a UserInfoChangedEvent is posted. The subscription is
        // released in onDestroy.
        subscription = EventBus.getInstance()
                .ofType(UserInfoChangedEvent.class)
                .subscribe(new Consumer<UserInfoChangedEvent>() {
                    @Override
                    public void accept(UserInfoChangedEvent event) throws Exception {
                        refreshUserInfo();
                    }
                });
    }

    @Override
    protected void initEvents() {
        super.initEvents();
        // Makes the status bar transparent, so content starts under it; the margins set in
        // initViews make up for that.
        com.jaeger.library.StatusBarUtil.setTransparent(this);
    }

    @Override
    protected void initViews() {
        avatarBtn = (TextView) findView(R.id.btn_avatar);
        nicknameBtn = (TextView) findView(R.id.btn_nickname);
        gradeBtn = (TextView) findView(R.id.btn_grade);
        phoneBtn = (TextView) findView(R.id.btn_phone);
        loginPhoneBtn = (TextView) findView(R.id.btn_login_phone);
        loginAccountBtn = (TextView) findView(R.id.btn_login_account);
        settingBtn = (TextView) findView(R.id.btn_setting);

        avatarBtn.setOnClickListener(this);
        nicknameBtn.setOnClickListener(this);
        gradeBtn.setOnClickListener(this);
        phoneBtn.setOnClickListener(this);
        loginPhoneBtn.setOnClickListener(this);
        loginAccountBtn.setOnClickListener(this);
        settingBtn.setOnClickListener(this);
        findView(R.id.btn_vip).setOnClickListener(this);

        ImageView backView = (ImageView) findView(R.id.btn_back);
        backView.setOnClickListener(this);
        // Pushes the back button down by the status bar height so it sits below the bar. The cast
        // requires its parent to be a RelativeLayout.
        RelativeLayout.LayoutParams backParams = (RelativeLayout.LayoutParams) backView.getLayoutParams();
        backParams.topMargin = DisplayUtils.getStatusBarHeight();
        backView.setLayoutParams(backParams);

        // The top spacer's height is set to the status bar height, filling the area under the
        // transparent bar.
        RelativeLayout.LayoutParams topParams = (RelativeLayout.LayoutParams) findView(R.id.view_top).getLayoutParams();
        topParams.height = DisplayUtils.getStatusBarHeight();
        findView(R.id.view_top).setLayoutParams(topParams);
        // Runs last, after every view it writes to has been looked up.
        refreshUserInfo();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    /**
     * Requires MainApplication.currentUser to be set. An avatar_id of exactly 20001 shows the boy
     * avatar and any other value shows the girl avatar. The info line is the name and the grade
     * joined by one space.
     */
    private void refreshUserInfo() {
        refreshVipStatus();
        if (MainApplication.currentUser.avatar_id == 20001) {
            ((ImageView) findView(R.id.iv_avatar)).setImageResource(R.drawable.box_image_avator_boy_2);
        } else {
            ((ImageView) findView(R.id.iv_avatar)).setImageResource(R.drawable.box_image_avator_girl_2);
        }
        ((TextView) findView(R.id.tv_info)).setText(MainApplication.currentUser.name + " " + MainApplication.currentUser.grade);
    }

    /**
     * The crown is INVISIBLE rather than GONE when VIP features are off, so it keeps its place in
     * the layout. Status 0 and status 2 both show the expiry date, with different indicator icons;
     * any other status shows a fixed non-member text with the third icon.
     */
    private void refreshVipStatus() {
        int vipIndicatorResId;
        if (VipManager.canUseVipFeatures()) {
            findView(R.id.vip_huang_guan).setVisibility(View.VISIBLE);
        } else {
            findView(R.id.vip_huang_guan).setVisibility(View.INVISIBLE);
        }
        TextView btnVip = ((TextView) findView(R.id.btn_vip));
        switch (VipManager.getVipStatus()) {
            case 0:
                btnVip.setText(MainApplication.currentUser.vip_expired_date);
                vipIndicatorResId = R.drawable.vip_settings_yes;
                break;

            case 2:
                btnVip.setText(MainApplication.currentUser.vip_expired_date);
                vipIndicatorResId = R.drawable.vip_settings_xu;
                break;

            default:
                btnVip.setText("你还不是会员");
                vipIndicatorResId = R.drawable.vip_settings_no;
                break;
        }
        Drawable drawable = getResources().getDrawable(vipIndicatorResId);
        // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
        // intrinsic size first; without bounds the icon would not appear.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        btnVip.setCompoundDrawables(drawable, null, null, null);
    }

    @Override
    public void onClick(View v) {
        // Every button except back logs an analytics event before it opens its dialog or activity.
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;

            case R.id.btn_avatar:
                Analytics.onEvent(this, "settings_photo");
                new AvatarChooseDialog(this).show();
                break;

            case R.id.btn_nickname:
                Analytics.onEvent(this, "settings_name");
                new ModifyNicknameDialog(this).show();
                break;

            case R.id.btn_grade:
                Analytics.onEvent(this, "settings_grade");
                new GradeChooseDialog(this).show();
                break;

            case R.id.btn_phone:
                Analytics.onEvent(this, "settings_bind_phone");
                // The phone-binding dialog is given a fixed prompt text with a line break.
                new BindPhoneDialog(this, "绑定手机后，\n可以使用该手机号在不同的设备上登录").show();
                break;

            case R.id.btn_login_phone:
                Analytics.onEvent(this, "settings_change_phone");
                // The two login entries differ only in the tab they open: the phone tab here, the
                // account tab for the account button.
                new LoginDialog(this, LoginDialog.REASON_SWITCH_ACCOUNT, LoginDialog.TAB_PHONE).show();
                break;

            case R.id.btn_login_account:
                Analytics.onEvent(this, "settings_change_account");
                new LoginDialog(this, LoginDialog.REASON_SWITCH_ACCOUNT, LoginDialog.TAB_ACCOUNT).show();
                break;

            case R.id.btn_setting:
                Analytics.onEvent(this, "settings_settings");
                // The settings button opens the cache-clearing dialog.
                new CleanCacheDialog(this).show();
                break;

            case R.id.btn_vip:
                Analytics.onEvent(this, "settings_vip");
                startActivity(new Intent(this, VipBuyActivity.class));
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
    }
}
