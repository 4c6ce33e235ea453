/*
 * Scales down vertical fling velocity before the fling starts, so one swipe scrolls the book list
 * a shorter distance; the constructors chain to the base one.
 */
package com.syridex.englishnew.readbook.listread;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class ListReadRecyclerView extends RecyclerView {

    // 纵向数值按此比例缩小
    private double scrollFactor = 0.3f;

    public ListReadRecyclerView(Context context) {
        this(context, null);
    }

    public ListReadRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ListReadRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean fling(int dx, int dy) {
        // Only the vertical velocity is scaled and truncated to int: dy 2000 becomes 600, while dx
        // passes unchanged.
        return super.fling(dx, (int) (scrollFactor * dy));
    }
}
