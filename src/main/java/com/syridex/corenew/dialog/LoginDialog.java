/*
 * Presents a modal sign-in form with two tabs, one for phone number plus SMS code and one for
 * account plus password, and signs the user in through POST requests. The reason given to the
 * constructor sets the title and whether the dialog can be left: for other-device and expired
 * sessions there is no close button, outside touches are ignored and keys are swallowed, while
 * switch-account shows a working close button. The tab listeners and updateTabs share loginType to
 * swap the visible layout. A successful sign-in dismisses the dialog and posts a LoginEvent; a
 * successful code request starts a 60-second countdown on the get-code button, which onStop
 * cancels.
 */
package com.syridex.corenew.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.syridex.core.ToastUtil;
import com.syridex.core.bean.Selfinfo;
import com.syridex.corenew.ResourceIds;
import com.syridex.rx.ResponseCallback;
import com.syridex.download.ApiConfig;
import com.syridex.download.HttpRequestBuilder;
import com.syridex.event.user.LoginEvent;
import com.syridex.util.PhoneUtils;
import com.syridex.rx.EventBus;

public class LoginDialog extends Dialog {

    private EditText etPhone;
    private EditText etCode;
    private EditText etAccount;
    private EditText etPassword;
    private TextView btnGetCode;

    private TextView btnPhone;
    private TextView btnAccount;
    private View layoutPhone;
    private View layoutAccount;

    /**
     * One of the REASON_ constants; any other value skips both close-button branches and the title
     * switch, so the layout's defaults stay.
     */
    private int reason;
    /**
     * Selected tab, TAB_PHONE or TAB_ACCOUNT, read by updateTabs and the commit handler; a value
     * outside the two changes no layout and makes commit do nothing.
     */
    private int loginType = TAB_PHONE;

    public static final int TAB_PHONE = 0;
    public static final int TAB_ACCOUNT = 1;

    public static final int REASON_SWITCH_ACCOUNT = 0;//切换账户登陆
    public static final int REASON_OTHER_DEVICE = 1;//其他终端登陆
    public static final int REASON_EXPIRED = 2;//过期登陆

    /**
     * Tab text colours, resolved in onCreate before the first updateTabs call that uses them.
     */
    private int colorSelected;
    private int colorUnselected;

    /**
     * Created in both constructors so it exists before any click can reach sendSmsCode or onStop.
     */
    private SmsCountDownTimer smsTimer;

    public LoginDialog(Context context, int reason) {
        super(context, ResourceIds.StyleIds.commonDialog);
        this.reason = reason;
        // 60 * 1000 = 60000 ms in total with a tick every 1000 ms, so the label counts down about
        // 60 times.
        smsTimer = new SmsCountDownTimer(60 * 1000, 1000);
    }

    /**
     * Lets a caller open on the account tab by passing TAB_ACCOUNT; the value takes effect in the
     * updateTabs call at the end of onCreate.
     */
    public LoginDialog(Context context, int reason, int loginType) {
        super(context, ResourceIds.StyleIds.commonDialog);
        this.reason = reason;
        this.loginType = loginType;
        smsTimer = new SmsCountDownTimer(60 * 1000, 1000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        colorSelected = getContext().getResources().getColor(ResourceIds.ColorIds.black);
        colorUnselected = getContext().getResources().getColor(ResourceIds.ColorIds.dark_gray);
        setContentView(ResourceIds.LayoutIds.dialog_force_login);
        etPhone = (EditText) findViewById(ResourceIds.Ids.et_mobile);
        etCode = (EditText) findViewById(ResourceIds.Ids.et_code);
        etAccount = (EditText) findViewById(ResourceIds.Ids.et_account);
        etPassword = (EditText) findViewById(ResourceIds.Ids.et_password);
        layoutPhone = findViewById(ResourceIds.Ids.layout_login_phone);
        layoutAccount = findViewById(ResourceIds.Ids.layout_login_account);
        btnPhone = (TextView) findViewById(ResourceIds.Ids.btn_phone);
        btnAccount = (TextView) findViewById(ResourceIds.Ids.btn_account);
        btnPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginType = TAB_PHONE;
                updateTabs();
            }
        });
        btnAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginType = TAB_ACCOUNT;
                updateTabs();
            }
        });


        // Forced re-login: the user cannot leave without signing in, so outside touches, keys and
        // the close button are all disabled.
        if (reason == REASON_OTHER_DEVICE || reason == REASON_EXPIRED) {
            setCanceledOnTouchOutside(false);
            setOnKeyListener(new OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Consume every key, including back
                    return true;
                }
            });
            findViewById(ResourceIds.Ids.btn_close).setVisibility(View.GONE);
        } else if (reason == REASON_SWITCH_ACCOUNT) {
            findViewById(ResourceIds.Ids.btn_close).setVisibility(View.VISIBLE);
            findViewById(ResourceIds.Ids.btn_close).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismiss();
                        }
                    });
        }

        // Validates the current tab's fields and toasts the first failure; a request goes out only
        // when every check passes. On the phone tab the number is checked before the code, so a
        // bad number with an empty code shows only the number message.
        findViewById(ResourceIds.Ids.btn_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loginType == TAB_PHONE) {
                    if (!PhoneUtils.isValidPhone(etPhone.getText().toString())) {
                        ToastUtil.show("请输入正确的手机号码");
                    } else if (TextUtils.isEmpty(etCode.getText().toString())) {
                        ToastUtil.show("请输入验证码");
                    } else {
                        loginByPhone();
                    }
                } else if (loginType == TAB_ACCOUNT) {
                    if (TextUtils.isEmpty(etAccount.getText().toString()) ||
                            TextUtils.isEmpty(etPassword.getText().toString())) {
                        ToastUtil.show("请输入用户名/密码");
                    } else {
                        loginByAccount();
                    }
                }
            }
        });

        btnGetCode = (TextView) findViewById(ResourceIds.Ids.btn_getcode);
        // Only the phone number is checked before a code is requested; the code field may still be
        // empty.
        btnGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!PhoneUtils.isValidPhone(etPhone.getText().toString())) {
                    ToastUtil.show("请输入正确的手机号码");
                } else {
                    sendSmsCode();
                }
            }
        });

        TextView title = (TextView) findViewById(ResourceIds.Ids.title);
        switch (reason) {
            case REASON_EXPIRED:
                title.setText("账号过期，请重新登录");
                break;
            case REASON_OTHER_DEVICE:
                title.setText("账号登录其他设备，请重新登录");
                break;
            case REASON_SWITCH_ACCOUNT:
                title.setText("切换账号登陆");
                break;
            default:
                break;
        }
        // Applies the initial loginType, including one passed to the three-argument constructor.
        updateTabs();
    }

    /**
     * Shows the selected tab's layout, hides the other and swaps the two label colours; it needs
     * the views and colours set in onCreate, so it must not run before that.
     */
    private void updateTabs() {
        if (loginType == TAB_PHONE) {
            layoutPhone.setVisibility(View.VISIBLE);
            layoutAccount.setVisibility(View.GONE);
            btnPhone.setTextColor(colorSelected);
            btnAccount.setTextColor(colorUnselected);
        } else if (loginType == TAB_ACCOUNT) {
            layoutPhone.setVisibility(View.GONE);
            layoutAccount.setVisibility(View.VISIBLE);
            btnPhone.setTextColor(colorUnselected);
            btnAccount.setTextColor(colorSelected);
        }
    }

    /**
     * Posts a send request for a login code with caching off; the countdown starts only on
     * success, so a failed request leaves the button clickable for another try.
     */
    private void sendSmsCode() {
        HttpRequestBuilder.createNoContext(HttpRequestBuilder.TYPE_POST, ApiConfig.VERIFY_SMS_URL)
                .setUseCache(false)
                .setType(new TypeToken<Selfinfo>() {
                }.getType())
                .setParams("action", "send",
                        "mobile", etPhone.getText().toString(),
                        "reason", "login",
                        "type", "diandu")
                .subscribe(new ResponseCallback<Object>() {
                    @Override
                    public void onSuccess(Object result) {
                        smsTimer.start();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    /**
     * Signs in with the number and SMS code, with retry enabled on the request builder.
     */
    private void loginByPhone() {
        HttpRequestBuilder.createNoContext(HttpRequestBuilder.TYPE_POST, ApiConfig.DIANDU_URL)
                .setRetry(true)
                .setType(new TypeToken<Object>() {
                }.getType())
                .setParams("action", "signin",
                        "mobile", etPhone.getText().toString(),
                        "sms_code", etCode.getText().toString())
                .subscribe(new ResponseCallback<Object>() {
                    @Override
                    public void onSuccess(Object result) {
                        super.onSuccess(result);
                        // Close before posting; LoginEvent reloads the user of the new session.
                        dismiss();
                        EventBus.getDefault().post(new LoginEvent());
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    /**
     * Same sign-in action and retry setting as loginByPhone, but sends account and password
     * instead of mobile and sms_code.
     */
    private void loginByAccount() {
        HttpRequestBuilder.createNoContext(HttpRequestBuilder.TYPE_POST, ApiConfig.DIANDU_URL)
                .setRetry(true)
                .setType(new TypeToken<Object>() {
                }.getType())
                .setParams("action", "signin",
                        "account", etAccount.getText().toString(),
                        "password", etPassword.getText().toString())
                .subscribe(new ResponseCallback<Object>() {
                    @Override
                    public void onSuccess(Object result) {
                        super.onSuccess(result);
                        dismiss();
                        EventBus.getDefault().post(new LoginEvent());
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops pending ticks once the dialog is no longer shown, so the timer stops updating its
        // button.
        smsTimer.cancel();
    }

    /**
     * Non-static inner class so its callbacks can reach btnGetCode of the enclosing dialog.
     */
    class SmsCountDownTimer extends CountDownTimer {

        public SmsCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Locked again on every tick, so the button stays unclickable through the whole
            // countdown; with 45000 ms left the label shows 45 by integer division.
            btnGetCode.setClickable(false);
            btnGetCode.setText("(" + millisUntilFinished / 1000 + ")秒后重新获取");
        }

        @Override
        public void onFinish() {
            btnGetCode.setText("重新获取验证码");
            // Re-enabled only when the countdown runs out.
            btnGetCode.setClickable(true);
        }
    }

}
