/*
 * Shows a given message in the shared tips layout; the close and OK buttons both just dismiss it.
 */
package com.syridex.corenew.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.syridex.corenew.ResourceIds;

public class TipsDialog extends Dialog {

    private Context context;
    private String message;

    private TextView resultText;

    public TipsDialog(Context context, String message) {
        super(context, ResourceIds.StyleIds.commonDialog);
        this.context = context;
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.LayoutIds.dialog_tips);

        initViews();
    }

    /**
     * Must run after setContentView, since every view it looks up comes from the tips layout.
     */
    private void initViews() {
        resultText = (TextView)findViewById(ResourceIds.Ids.result);
        resultText.setText(message);

        findViewById(ResourceIds.Ids.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        findViewById(ResourceIds.Ids.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

}
