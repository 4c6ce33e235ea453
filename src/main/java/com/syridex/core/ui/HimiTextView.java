package com.syridex.core.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The text view of the notice dialogs; the dialog sets its typeface.
 */
public class HimiTextView extends TextView {

    public HimiTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
