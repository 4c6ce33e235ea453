/*
 * Shows a title, a cover image loaded from a URL, and two choice buttons whose actions the caller
 * supplies. Each choice first dismisses the dialog and then calls its listener with the tapped
 * view, so a listener runs after the dialog has closed. Close only dismisses.
 */
package com.syridex.englishnew.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.syridex.english.qupeiyin.xiaoxue.R;

public class PreviewDownloadDialog extends Dialog {
    private View.OnClickListener leftListener;
    private View.OnClickListener rightListener;
    private String title;
    private String coverUrl;

    public PreviewDownloadDialog(Context context, View.OnClickListener leftListener, View.OnClickListener
            rightListener, String title, String coverUrl) {
        super(context, R.style.commonDialog);
        this.leftListener = leftListener;
        this.rightListener = rightListener;
        this.title = title;
        this.coverUrl = coverUrl;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_preview_download);
        initViews();
    }

    private void initViews() {
        ((TextView) findViewById(R.id.title)).setText(title);
        ((SimpleDraweeView) findViewById(R.id.cover)).setImageURI(coverUrl);
        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.iv_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both listeners must be non-null, because they are called here without a check.
                dismiss();
                leftListener.onClick(v);
            }
        });
        findViewById(R.id.iv_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                rightListener.onClick(v);
            }
        });
    }
}
