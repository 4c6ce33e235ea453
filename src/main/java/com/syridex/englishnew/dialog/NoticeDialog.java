/*
 * Shows a message with confirm and cancel images in a full-screen window sized to the display. The
 * confirm listener comes from the caller and does not dismiss the dialog by itself; cancel only
 * dismisses.
 */
package com.syridex.englishnew.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.syridex.util.DisplayUtils;
import com.syridex.english.qupeiyin.xiaoxue.R;

public class NoticeDialog extends Dialog {
    private String content;
    private View.OnClickListener sureListener;

    public NoticeDialog(Context context, String content, View.OnClickListener sureListener) {
        super(context, R.style.ChooseSceneDialog);
        this.content = content;
        this.sureListener = sureListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fullscreen flag is set before setContentView. The window is then sized to
        // DisplayUtils.shortSide wide by longSide high.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams
                .FLAG_FULLSCREEN);
        setContentView(R.layout.dialog_notice);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = DisplayUtils.shortSide;
        lp.height = DisplayUtils.longSide;
        getWindow().setAttributes(lp);
        initViews();
    }

    private void initViews() {
        ((TextView) findViewById(R.id.tv_content)).setText(content);
        findViewById(R.id.iv_sure).setOnClickListener(sureListener);
        findViewById(R.id.iv_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }


}
