/*
 * Lets the user choose between two preset avatars and saves the choice to the server.
 * selectedAvatarId starts as the stored MainApplication.currentUser.avatar_id and changes only
 * when one of the two images is tapped. The save button compares it with the stored id and sends a
 * request only when they differ. The highlight drawable marks the picked image, and the other
 * image gets a transparent background.
 */
package com.syridex.englishnew.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.reflect.TypeToken;
import com.syridex.corenew.base.MainApplication;
import com.syridex.english.qupeiyin.xiaoxue.R;
import com.syridex.download.HttpRequestBuilder;
import com.syridex.download.ApiConfig;
import com.syridex.event.user.UserInfoChangedEvent;
import com.syridex.rx.ResponseCallback;
import com.syridex.rx.EventBus2;

public class AvatarChooseDialog extends Dialog implements View.OnClickListener {
    private Context context;

    /**
     * Holds the pending choice, kept apart from currentUser.avatar_id until the server accepts it.
     */
    private int selectedAvatarId;
    private ImageView boyView;
    private ImageView girlView;

    public AvatarChooseDialog(Context context) {
        super(context, R.style.commonDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_choose_avatar);
        initViews();
    }

    private void initViews() {
        findViewById(R.id.btn_close).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);
        boyView = (ImageView) findViewById(R.id.rt_boy);
        girlView = (ImageView) findViewById(R.id.rt_girl);
        boyView.setOnClickListener(this);
        girlView.setOnClickListener(this);

        selectedAvatarId = MainApplication.currentUser.avatar_id;
        // 20001 is the boy avatar, 20002 the girl avatar
        if (MainApplication.currentUser.avatar_id == 20001) {
            boyView.setBackgroundResource(R.drawable.bg_red_r_44);
        } else {
            // Any stored id other than 20001 highlights the girl image, while selectedAvatarId
            // keeps the stored value, whatever it is.
            girlView.setBackgroundResource(R.drawable.bg_red_r_44);
        }
    }

    /**
     * On success the local user is updated before UserInfoChangedEvent is posted, so subscribers see the
     * new id. On failure nothing local changes and the dialog stays open.
     */
    private void saveAvatar() {
        // The choice is sent as the avatar parameter in decimal with action change_avatar; for
        // example, 20002 is sent as "20002".
        HttpRequestBuilder.createNoContext(HttpRequestBuilder.TYPE_POST, ApiConfig.DIANDU_URL)
                .setType(new TypeToken<Object>() {
                }.getType())
                .setParams("action", "change_avatar", "avatar", String.valueOf(selectedAvatarId))
                .subscribe(new ResponseCallback<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                        super.onSuccess(o);
                        MainApplication.currentUser.avatar_id = selectedAvatarId;
                        EventBus2.post(new UserInfoChangedEvent());
                        dismiss();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close:
                dismiss();
                break;
            case R.id.btn_save:
                // Saving without a change only closes the dialog and makes no network request, for
                // example when the stored id is 20001 and the boy image is tapped again.
                if (selectedAvatarId != MainApplication.currentUser.avatar_id) {
                    saveAvatar();
                } else {
                    dismiss();
                }
                break;
            case R.id.rt_boy:
                // Each tap sets both backgrounds, so only one image is highlighted at a time.
                boyView.setBackgroundResource(R.drawable.bg_red_r_44);
                girlView.setBackgroundResource(android.R.color.transparent);
                selectedAvatarId = 20001;
                break;
            case R.id.rt_girl:
                girlView.setBackgroundResource(R.drawable.bg_red_r_44);
                boyView.setBackgroundResource(android.R.color.transparent);
                selectedAvatarId = 20002;
                break;
        }
    }
}
