/*
 * Callback that is handed a Dialog through onCreated once it exists.
 */
package com.syridex.core.callback;

import android.app.Dialog;

public interface DialogCallback {
    void onCreated(Dialog dialog);
}
