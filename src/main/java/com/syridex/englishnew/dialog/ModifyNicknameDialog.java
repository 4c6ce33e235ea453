/*
 * Edits the user's nickname. The field starts with the stored name, save checks that the text is
 * not blank and posts it, and on success the stored name is updated and subscribers are notified.
 * Close only dismisses.
 */
package com.syridex.englishnew.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.google.gson.reflect.TypeToken;
import com.syridex.corenew.base.MainApplication;
import com.syridex.core.ToastUtil;
import com.syridex.download.ApiConfig;
import com.syridex.download.HttpRequestBuilder;
import com.syridex.english.qupeiyin.xiaoxue.R;
import com.syridex.event.user.UserInfoChangedEvent;
import com.syridex.rx.ResponseCallback;
import com.syridex.rx.EventBus2;

public class ModifyNicknameDialog extends Dialog {
    private Context context;
    private EditText nameInput;

    public ModifyNicknameDialog(Context context) {
        super(context, R.style.commonDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_modify_nickname);
        initViews();
    }

    private void initViews() {
        nameInput = (EditText) findViewById(R.id.et_nick);
        nameInput.setText(MainApplication.currentUser.name);

        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The blank check trims first, so a name of only spaces is refused; for example, "
                // " trims to empty.
                if (TextUtils.isEmpty(nameInput.getText().toString().trim())) {
                    ToastUtil.show("昵称不能为空！");
                } else {
                    saveNickname();
                }
            }
        });
    }

    private void saveNickname() {
        // The untrimmed text is sent and stored, so an accepted name keeps its leading and
        // trailing spaces. It is captured as final, so onSuccess stores exactly what was sent even
        // if the field changes during the request.
        final String name = nameInput.getText().toString();
        HttpRequestBuilder.createNoContext(HttpRequestBuilder.TYPE_POST, ApiConfig.DIANDU_URL)
                .setType(new TypeToken<Object>() {
                }.getType())
                .setParams("action", "change_name", "name", name)
                .subscribe(new ResponseCallback<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                        super.onSuccess(o);
                        // The local name is set before UserInfoChangedEvent is posted, so subscribers read
                        // the new name. On failure nothing local changes and the dialog stays
                        // open.
                        MainApplication.currentUser.name = name;
                        EventBus2.post(new UserInfoChangedEvent());
                        dismiss();
                    }
                });
    }
}
