package com.syridex.englishnew.ui;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * Vertical list manager for a list nested in a scroll view: the list is as tall as all its rows
 * (LinearLayoutManager's auto-measure does this for a wrap_content list).
 */
public class FullyLinearLayoutManager extends LinearLayoutManager {

    public FullyLinearLayoutManager(Context context) {
        super(context);
    }
}
