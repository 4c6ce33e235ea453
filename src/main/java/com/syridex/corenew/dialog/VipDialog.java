/*
 * Reuses the tips layout to tell the user the free trial uses are spent and relabels OK as a
 * top-up button. Clicking it logs an analytics event and starts a purchase activity found by class
 * name, and the close button just dismisses.
 */
package com.syridex.corenew.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.syridex.core.analytics.Analytics;
import com.syridex.corenew.ResourceIds;

public class VipDialog extends Dialog {

    private Context context;

    private TextView resultText;

    public VipDialog(Context context) {
        super(context, ResourceIds.StyleIds.commonDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.LayoutIds.dialog_tips);

        initViews();
    }

    private void initViews() {
        // The message is fixed here rather than passed in, unlike TipsDialog.
        resultText = (TextView)findViewById(ResourceIds.Ids.result);
        resultText.setText("免费体验次数已到\n去充值会员来解锁功能吧～");

        findViewById(ResourceIds.Ids.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        ((TextView)findViewById(ResourceIds.Ids.btn_ok)).setText("会员充值");
        findViewById(ResourceIds.Ids.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.onEvent(context, "vip_dialog_buy");
                try {
                    // The activity class is resolved by name at run time, so this class has no
                    // compile-time reference to it; a missing class or failed start is caught and
                    // ignored.
                    Intent intent = new Intent(context, Class.forName("com.syridex.englishnew.activity.VipBuyActivity"));
                    context.startActivity(intent);
                } catch (Exception e) {

                }
                // Runs whether or not the activity started.
                dismiss();
            }
        });
    }

}
