/*
 * Gives every grid tile left and right offsets that make the outer margins and the gaps between
 * columns all come out at 12 dp, and puts 12 dp above each tile.
 */
package com.syridex.picbooknew.activity;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.syridex.util.DisplayUtils;

/**
 * Even gaps around the tiles of a grid of spanCount columns.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private final int spanCount;
    private final int spacing = DisplayUtils.dpToPx(12);

    public GridSpacingDecoration(int spanCount) {
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The column comes from the adapter position, so each tile must take exactly one column.
        int column = parent.getChildAdapterPosition(view) % spanCount;
        // With spacing 36 px and 3 columns, columns 0, 1 and 2 get left/right 36/12, 24/24 and
        // 12/36, so every gap between tiles sums to 36, the same as the outer edges.
        outRect.left = spacing - column * spacing / spanCount;
        outRect.right = (column + 1) * spacing / spanCount;
        outRect.top = spacing;
    }
}
