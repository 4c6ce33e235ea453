/*
 * Shows the current user's avatar, name and grade from MainApplication.currentUser, and opens
 * AvatarChooseDialog when the modify button is tapped.
 */
package com.syridex.englishnew.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syridex.corenew.base.MainApplication;
import com.syridex.english.qupeiyin.xiaoxue.R;

public class ModifyAvatarDialog extends Dialog implements View.OnClickListener {
    private Context context;

    public ModifyAvatarDialog(Context context) {
        super(context, R.style.commonDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_modify_avatar);
        initViews();
    }

    private void initViews() {
        findViewById(R.id.btn_close).setOnClickListener(this);
        findViewById(R.id.btn_modify).setOnClickListener(this);

        // Any avatar id other than 20001 shows the girl image, the same rule AvatarChooseDialog
        // uses for its highlight.
        if (MainApplication.currentUser.avatar_id == 20001) {
            ((ImageView) findViewById(R.id.avatar)).setImageResource(R.drawable.box_image_avator_boy_2);
        } else {
            ((ImageView) findViewById(R.id.avatar)).setImageResource(R.drawable.box_image_avator_girl_2);
        }
        ((TextView) findViewById(R.id.name)).setText(MainApplication.currentUser.name);
        ((TextView) findViewById(R.id.grade)).setText(MainApplication.currentUser.grade);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close:
                dismiss();
                break;
            case R.id.btn_modify:
                // The chooser is shown before this dialog is dismissed; it is built from the same
                // context, not from this dialog.
                new AvatarChooseDialog(context).show();
                dismiss();
                break;
        }
    }
}
