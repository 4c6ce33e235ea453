/*
 * Shows an error message with a retry button that closes the dialog and re-runs a stored request
 * builder. With forceRetry set, outside touches, keys and the close button are all disabled, so
 * retrying is the only way out; otherwise the close button simply dismisses.
 */
package com.syridex.corenew.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.syridex.corenew.ResourceIds;
import com.syridex.download.HttpRequestBuilder;

public class NetworkRetryDialog extends Dialog {

    private boolean forceRetry;
    private HttpRequestBuilder retryRequest;
    private String message;

    public NetworkRetryDialog(Context context, String message, HttpRequestBuilder retryRequest,
            boolean forceRetry) {
        super(context, ResourceIds.StyleIds.commonDialog);
        this.message = message;
        this.retryRequest = retryRequest;
        this.forceRetry = forceRetry;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (forceRetry) {
            setCanceledOnTouchOutside(false);
            setOnKeyListener(new OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Consume every key, including back
                    return true;
                }
            });
        }

        setContentView(ResourceIds.LayoutIds.dialog_network_force_retry);
        ((TextView) findViewById(ResourceIds.Ids.content)).setText(message);

        findViewById(ResourceIds.Ids.btn_goto_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed first so the dialog is gone before execute starts the repeated
                // request.
                dismiss();
                retryRequest.execute();
            }
        });

        // Without forceRetry the close button keeps the visibility the layout gives it and only
        // gains a dismiss listener.
        if (forceRetry) {
            findViewById(ResourceIds.Ids.btn_close).setVisibility(View.GONE);
        } else {
            findViewById(ResourceIds.Ids.btn_close).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismiss();
                        }
                    });
        }
    }

}
