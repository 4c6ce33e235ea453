/*
 * Shows a title, a message, two share-target buttons and a close button. With withUnlock set the
 * message is wrapped in highlighted HTML and both buttons share a fixed title, text and link read
 * from MainApplication.config.share_unlock through ShareHelper; otherwise they call share, which a
 * subclass can override. Each share button dismisses the dialog after its call returns.
 */
package com.syridex.corenew.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.syridex.corenew.ResourceIds;
import com.syridex.corenew.base.MainApplication;
import com.syridex.corenew.websocket.ShareHelper;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class ShareDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private String title;
    private String content;
    private boolean withUnlock;

    public ShareDialog(Context context, String title, String content, boolean withUnlock) {
        super(context, ResourceIds.StyleIds.commonDialog);
        this.context = context;
        this.title = title;
        this.content = content;
        this.withUnlock = withUnlock;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.LayoutIds.dialog_share);

        initViews();
    }

    private void initViews() {
        findViewById(ResourceIds.Ids.btn_close).setOnClickListener(this);
        findViewById(ResourceIds.Ids.btn_wechat).setOnClickListener(this);
        findViewById(ResourceIds.Ids.btn_circle).setOnClickListener(this);
        ((TextView) findViewById(ResourceIds.Ids.tv_title)).setText(title);
        // In unlock mode content is inserted into HTML as is, so any markup in it is rendered; in
        // plain mode it is shown as literal text.
        if (withUnlock) {
            ((TextView) findViewById(ResourceIds.Ids.tv_share)).setText(Html.fromHtml("分享完成就可以解锁<font color='#ef5c5f'><big>" + content + "</big></font>啦～"));
        } else {
            ((TextView) findViewById(ResourceIds.Ids.tv_share)).setText(content);
        }
    }

    // Hook for plain sharing; does nothing by default
    public void share(SHARE_MEDIA shareMedia) {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceIds.Ids.btn_close) {
            dismiss();
        } else if (v.getId() == ResourceIds.Ids.btn_wechat) {
            if (withUnlock) {
                shareWithUnlock(SHARE_MEDIA.WEIXIN);
            } else {
                share(SHARE_MEDIA.WEIXIN);
            }
            // Dismissed after the share call returns, in both modes.
            dismiss();
        } else if (v.getId() == ResourceIds.Ids.btn_circle) {
            if (withUnlock) {
                shareWithUnlock(SHARE_MEDIA.WEIXIN_CIRCLE);
            } else {
                share(SHARE_MEDIA.WEIXIN_CIRCLE);
            }
            dismiss();
        }
    }

    /**
     * Uses none of the dialog's own title or content; everything shared comes from config, with 0
     * as the last argument.
     */
    private void shareWithUnlock(SHARE_MEDIA shareMedia) {
        ShareHelper.share2(context, shareMedia, MainApplication.config.share_unlock.share_title,
                MainApplication.config.share_unlock.share_content,
                MainApplication.config.share_unlock.share_link, 0);
    }

}
