/*
 * Base for the activity reporters. Subclasses keep their own counters, send them in submit, and
 * pass a successful reply to handleResult. handleResult clears the counters, adds the new stars to
 * the signed-in user, posts a UserInfoChangedEvent, and then shows either a toast or a
 * ResultDialog, depending on whether an activity is current. The dialog's content line is labelled
 * with the subclass's getModuleName.
 */
package com.syridex.corenew.user.report;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.syridex.core.ToastUtil;
import com.syridex.corenew.ResourceIds;
import com.syridex.corenew.base.MainApplication;
import com.syridex.corenew.user.UploadResultData;
import com.syridex.rx.EventBus2;
import com.syridex.event.user.UserInfoChangedEvent;

public abstract class ReportTask {

    /**
     * Calls submit directly; isEmpty is not consulted here.
     */
    public final void start(Context context) {
        submit();
    }

    public void handleResult(UploadResultData data) {
        // Counters are cleared as soon as the server replies, so increments made after this point
        // belong to the next upload.
        reset();
        if (MainApplication.currentUser != null) {
            // The local star total grows by the reply's new_star, for example 40 plus 3 gives 43,
            // before listeners are told the user changed.
            MainApplication.currentUser.star += data.new_star;
        }

        EventBus2.post(new UserInfoChangedEvent());
        // A Dialog needs an activity window to show in, so a toast carries the star count when no
        // activity is current.
        if(MainApplication.instance.currentActivity == null){
            ToastUtil.show("恭喜获取 " + data.new_star + " 颗星星～");
        }else{
            new ResultDialog(MainApplication.instance.currentActivity, data).show();
        }
    }

    /**
     * Subclass contract: reset zeroes the counters, isEmpty says whether there is anything to
     * send, submit sends the request, and getModuleName labels the dialog.
     */
    public abstract void reset();

    public abstract boolean isEmpty();

    protected abstract void submit();

    protected abstract String getModuleName();

    /**
     * 上报数据后本地结果显示框
     *
     */
    public class ResultDialog extends Dialog {

        private Context context;
        private UploadResultData result;

        /**
         * Declared as an inner class, not a static one, so fillContent can call the enclosing
         * task's getModuleName.
         */
        public ResultDialog(Context context, UploadResultData result) {
            super(context, ResourceIds.StyleIds.commonDialog);
            this.context = context;
            this.result = result;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The layout must be set before fillContent, because findViewById only finds views
            // once the content view exists.
            setContentView(ResourceIds.LayoutIds.dialog_upload_useraction);
            fillContent();
        }


        private void fillContent() {
            // Greets the signed-in user by name, and falls back to a generic greeting when no user
            // is signed in.
            if (MainApplication.currentUser != null) {
                ((TextView) findViewById(ResourceIds.Ids.title)).setText("恭喜" + MainApplication.currentUser.name + "~");
            } else {
                ((TextView) findViewById(ResourceIds.Ids.title)).setText("恭喜小朋友~");
            }
            // Both buttons only dismiss the dialog; no further action follows.
            findViewById(ResourceIds.Ids.btn_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ResultDialog.this.dismiss();
                }
            });
            findViewById(ResourceIds.Ids.btn_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ResultDialog.this.dismiss();
                }
            });
            // The content has three lines: module label with total stars, new stars, then level.
            // For example, total 43, new 3 and level A show the label with 43, then 3, then A.
            String moduleName = getModuleName();
            int totalStar = result.total_star;
            int newStar = result.new_star;
            String level = result.level;
            ((TextView) findViewById(ResourceIds.Ids.content)).setText(moduleName + "：" + totalStar + "\n新获得的星星数：" + newStar + "\n当前级别：" + level);
        }
    }
}
