/*
 * Shows a certificate popup built from a CheckinResult: the user name, certificate name and time
 * fill three labels while a light image spins. Either button closes it and opens a CheckinDialog
 * with the same result, so this dialog is the first of two dialogs shown in turn.
 */
package com.syridex.englishnew.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.syridex.english.qupeiyin.xiaoxue.R;
import com.syridex.englishnew.bean.CheckinResult;

public class AchievementDialog extends Dialog implements View.OnClickListener {
    private Context context;

    private CheckinResult checkinResult;

    public AchievementDialog(Context context, CheckinResult checkinResult) {
        super(context, R.style.commonDialog);
        this.context = context;
        this.checkinResult = checkinResult;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_achievement);
        initViews();
    }

    private void initViews() {
        findViewById(R.id.btn_close).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);

        // The linear interpolator replaces the animation's default easing, so the light turns at
        // an even speed.
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.rotate_anim);
        LinearInterpolator interpolator = new LinearInterpolator();
        anim.setInterpolator(interpolator);
        findViewById(R.id.light).startAnimation(anim);
        TextView nameView = ((TextView) findViewById(R.id.tv_name));
        // checkinResult must not be null, because its uname, cert_name and ctime fields are read
        // directly here.
        nameView.setText("恭喜" + checkinResult.uname + "同学获得");
        TextView achievementView = ((TextView) findViewById(R.id.tv_achievement));
        achievementView.setText(checkinResult.cert_name);
        TextView dateView = ((TextView) findViewById(R.id.tv_date));
        dateView.setText(checkinResult.ctime);
    }

    /**
     * Close and save share this handler, so both dismiss this dialog and open the check-in dialog
     * in its place.
     */
    @Override
    public void onClick(View v) {
        dismiss();
        new CheckinDialog(context, checkinResult).show();
    }
}
