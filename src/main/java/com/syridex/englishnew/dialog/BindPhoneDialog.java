/*
 * The flow has two steps. btn_getcode sends an SMS request for the typed number; on success it
 * starts a 60-second CodeCountdownTimer that locks the button and shows the seconds left. btn_save
 * then posts the number with the typed code and closes the dialog once the server accepts it. Both
 * buttons first check the number with PhoneUtils.isValidPhone, and save also needs a non-empty
 * code, while onStop cancels the timer.
 */
package com.syridex.englishnew.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.syridex.util.PhoneUtils;
import com.syridex.core.bean.Selfinfo;
import com.syridex.core.ToastUtil;
import com.syridex.download.ApiConfig;
import com.syridex.download.HttpRequestBuilder;
import com.syridex.english.qupeiyin.xiaoxue.R;
import com.syridex.rx.ResponseCallback;

/**
 * Binds a mobile number using an SMS code. The text passed in is only shown as the title; the
 * number sent to the server is whatever is typed into et_mobile.
 */
public class BindPhoneDialog extends Dialog implements View.OnClickListener {
    private String title;

    private EditText phoneInput;
    private EditText codeInput;
    private TextView getCodeButton;
    /**
     * Created in onCreate, so the success callback in sendCode and the cancel in onStop both need
     * onCreate to have run.
     */
    private CodeCountdownTimer countDownTimer;

    private Context context;

    public BindPhoneDialog(Context context, String title) {
        super(context, R.style.commonDialog);
        this.context = context;
        this.title = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_bind_phone);
        initViews();
        // A total of 60000 ms with 1000 ms ticks gives about sixty ticks, and each tick shows the
        // remaining whole seconds.
        countDownTimer = new CodeCountdownTimer(60000, 1000);
    }

    private void initViews() {
        ((TextView) findViewById(R.id.title)).setText(title);
        phoneInput = (EditText) findViewById(R.id.et_mobile);
        codeInput = (EditText) findViewById(R.id.et_code);
        getCodeButton = (TextView) findViewById(R.id.btn_getcode);
        getCodeButton.setOnClickListener(this);
        findViewById(R.id.btn_close).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);
    }

    /**
     * The countdown starts only after the server reports success, so after a failed send the
     * button can be tapped again at once.
     */
    private void sendCode() {
        HttpRequestBuilder.createNoContext(HttpRequestBuilder.TYPE_POST, ApiConfig.VERIFY_SMS_URL)
                .setUseCache(false)
                .setType(new TypeToken<Selfinfo>() {
                }.getType())
                .setParams("action", "send", "mobile", phoneInput.getText().toString(), "reason", "bindmo", "type", "diandu")
                .subscribe(new ResponseCallback<Object>() {
                    @Override
                    public void onSuccess(Object result) {
                        countDownTimer.start();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    /**
     * The number is read from the input again here, so the bound number is whatever the field
     * holds at save time, even if it changed after the code was sent.
     */
    private void bindPhone() {
        HttpRequestBuilder.createNoContext(HttpRequestBuilder.TYPE_POST, ApiConfig.DIANDU_URL)
                .setType(new TypeToken<Object>() {
                }.getType())
                .setParams("action", "bind_mobile", "mobile", phoneInput.getText().toString(), "sms_code", codeInput.getText().toString())
                .subscribe(new ResponseCallback<Object>() {
                    @Override
                    public void onSuccess(Object result) {
                        super.onSuccess(result);
                        dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close:
                dismiss();
                break;
            case R.id.btn_getcode:
                // A code is only requested for a number PhoneUtils.isValidPhone accepts.
                if (PhoneUtils.isValidPhone(phoneInput.getText().toString())) {
                    sendCode();
                } else {
                    ToastUtil.show("请输入正确的手机号码");
                }
                break;
            case R.id.btn_save:
                // The number is checked before the code, so an invalid number shows the number
                // prompt even when the code is empty.
                if (PhoneUtils.isValidPhone(phoneInput.getText().toString())) {
                    if (!TextUtils.isEmpty(codeInput.getText().toString())) {
                        bindPhone();
                    } else {
                        ToastUtil.show("请输入验证码");
                    }
                } else {
                    ToastUtil.show("请输入正确的手机号码");
                }
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancelling here stops the timer's ticks from updating the button after the dialog has
        // stopped.
        countDownTimer.cancel();
    }

    class CodeCountdownTimer extends CountDownTimer {

        public CodeCountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Clickability is set on every tick, so the button stays locked for the whole
            // countdown.
            getCodeButton.setClickable(false);
            // Integer division drops the fraction, so 59,400 ms left shows 59.
            getCodeButton.setText("(" + millisUntilFinished / 1000 + ")秒后重新获取");
        }

        @Override
        public void onFinish() {
            // The button is unlocked only when the timer finishes; cancel() does not call
            // onFinish.
            getCodeButton.setText("重新获取验证码");
            getCodeButton.setClickable(true);

        }
    }
}
