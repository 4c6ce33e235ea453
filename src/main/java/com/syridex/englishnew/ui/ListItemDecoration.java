/*
 * Leaves a gap of space pixels under every row of a RecyclerView and fills that gap with the
 * paint's colour. getItemOffsets reserves the gap as each row's bottom offset, and onDraw, which
 * runs before the rows themselves are drawn, paints the same strip under each attached child.
 */
package com.syridex.englishnew.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** A gap of the given height under each row, painted in the given colour. */
public class ListItemDecoration extends RecyclerView.ItemDecoration {

    private final int space;
    private final Paint paint = new Paint();

    public ListItemDecoration(int spacePx, int color) {
        space = spacePx;
        paint.setColor(color);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.bottom = space;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View row = parent.getChildAt(i);
            // The strip starts at the row's bottom edge and is as tall as the offset, e.g. space 2
            // and a row bottom of 100 fill y 100 to 102.
            c.drawRect(row.getLeft(), row.getBottom(), row.getRight(), row.getBottom() + space, paint);
        }
    }
}
