/*
 * Shows egg progress after a check-in: a title, a days-left count and an egg image, animated once
 * the dialog is shown. When a CheckinResult is given, the text and image come from it. When the
 * result is null, the days come from MainApplication.currentUser and a fixed first egg image is
 * used. Both buttons only dismiss.
 */
package com.syridex.englishnew.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.syridex.util.LayoutInflaterProvider;
import com.syridex.core.util.ImageLoader;
import com.syridex.english.qupeiyin.xiaoxue.R;
import com.syridex.englishnew.HimiApp;
import com.syridex.englishnew.bean.CheckinResult;
import com.syridex.corenew.base.MainApplication;

public class CheckinDialog extends Dialog {
    private CheckinResult result;

    public CheckinDialog(Context context, CheckinResult result) {
        super(context, R.style.commonDialog);
        this.result = result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_checkin);
        initViews();
    }

    private void initViews() {
        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        if (result != null) {
            // When a new egg was obtained, the title names it and the days-left line goes into
            // tv_countdown. Otherwise the days-left text becomes the title, and tv_countdown keeps
            // its layout text.
            if (result.get_new_egg) {
                ((TextView) findViewById(R.id.title)).setText("获得一枚\"" + result.egg_name + "\"!");
                ((TextView) findViewById(R.id.tv_countdown)).setText("距离破壳还有" + result.left_days + "天");
            } else {
                ((TextView) findViewById(R.id.title)).setText("距离破壳还有" + result.left_days + "天");
            }
            // The drawable is found by name at run time, so egg_pic 3 looks up box_image_egg_3_1
            // in HimiApp.packageName. getIdentifier returns 0 when no drawable has that name.
            ImageLoader.loadResource((ImageView) findViewById(R.id.egg), LayoutInflaterProvider.getResources().getIdentifier("box_image_egg_" + result.egg_pic + "_1", "drawable",
                    HimiApp.packageName));
        } else {
            ((TextView) findViewById(R.id.title)).setText("距离破壳还有" + MainApplication.currentUser.left_days + "天");
            ImageLoader.loadResource((ImageView) findViewById(R.id.egg), R.drawable.box_image_egg_1_1);
        }

    }

    /**
     * The animations start after super.show(), which creates the content if needed, so
     * findViewById can find light and egg.
     */
    @Override
    public void show() {
        super.show();
        // HimiApp.instance2 supplies the context used to load the animations, because this class
        // keeps no context of its own.
        Animation anim = AnimationUtils.loadAnimation(HimiApp.instance2, R.anim.rotate_anim);
        Animation anim2 = AnimationUtils.loadAnimation(HimiApp.instance2, R.anim.breath_zoomout);
        LinearInterpolator interpolator = new LinearInterpolator();
        anim.setInterpolator(interpolator);
        anim2.setInterpolator(interpolator);
        findViewById(R.id.light).startAnimation(anim);
        findViewById(R.id.egg).startAnimation(anim2);
    }
}
