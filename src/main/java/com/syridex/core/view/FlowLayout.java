/*
 * Lays out child views left to right and wraps them onto new rows when the next one no longer fits
 * the width inside the padding. onMeasure measures every child and fills the shared rows list with
 * Row objects, using rowWidth as a running total for the row being filled. It then sums the row
 * heights and vertical spacing to get its own height. onLayout only walks the rows left by the
 * last measure pass, so it depends on onMeasure having run first. Spacing comes from the styled
 * attributes or from the setters.
 */
package com.syridex.core.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.syridex.core.CoreResources;

import java.util.ArrayList;
import java.util.List;

public class FlowLayout extends ViewGroup {
    /**
     * The single-argument constructor keeps these 20-pixel defaults; the attribute constructors
     * replace both with the attribute values, which default to 0 when absent.
     */
    private int horizontalSpacing = 20;
    private int verticalSpacing = 20;
    /**
     * Rebuilt from scratch on every measure pass through reset and startNewRow, and read back by
     * onLayout.
     */
    private List<Row> rows = new ArrayList<Row>();
    private Row currentRow;
    /**
     * Running width of currentRow, counting each added view plus one horizontalSpacing after it;
     * it goes back to 0 whenever a new row starts.
     */
    int rowWidth = 0;

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    @SuppressLint("NewApi")
    public FlowLayout(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
        final TypedArray a = getContext().obtainStyledAttributes(attrs, CoreResources.Styleables.FlowLayout);
        horizontalSpacing = (int) a.getDimension(CoreResources.Styleables.FlowLayout_horizontolSpacing, 0);
        verticalSpacing = (int) a.getDimension(CoreResources.Styleables.FlowLayout_verticalSpacing, 0);
        a.recycle();
    }

    /**
     * Takes effect at the next measure pass; the setter itself does not request one.
     */
    public void setHorizontolSpacing(int horizontolSpacing) {
        this.horizontalSpacing = horizontolSpacing;
    }

    public void setVerticalSpacing(int verticalSpacing) {
        this.verticalSpacing = verticalSpacing;
    }

    /**
     * The l, t, r and b bounds are not used: rows start at the top-left padding, and each row
     * moves top down by its tallest view plus verticalSpacing.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int top = this.getPaddingTop();
        int left = this.getPaddingLeft();
        for (int i = 0; i < rows.size(); i++) {
            final Row row = rows.get(i);
            row.layoutViews(left, top);
            top += row.getMaxHeight() + verticalSpacing;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int sizeHeight = MeasureSpec.getSize(heightMeasureSpec) - getPaddingBottom() - getPaddingTop();
        final int sizeWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        final int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
        final int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        reset();

        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            // An EXACTLY parent size is passed to children as AT_MOST, so each child may take less
            // than the full content width or height; other modes pass through unchanged.
            child.measure(MeasureSpec.makeMeasureSpec(sizeWidth,
                    modeWidth == MeasureSpec.EXACTLY ? MeasureSpec.AT_MOST : modeWidth),
                    MeasureSpec.makeMeasureSpec(sizeHeight, modeHeight == MeasureSpec.EXACTLY ? MeasureSpec.AT_MOST
                            : modeHeight));
            if (null == currentRow) {
                currentRow = new Row();
            }
            // Example with sizeWidth 300, spacing 20 and three 100-wide children: 100 fits and
            // becomes 120, then 220 fits and becomes 240, then 340 does not fit, so the third
            // child starts a second row with rowWidth 120.
            rowWidth += child.getMeasuredWidth();
            if (rowWidth <= sizeWidth) {
                // The current view can fit in the current row.
                currentRow.addView(child);
                rowWidth += horizontalSpacing;
                // The trailing spacing alone can close a row: a 290-wide child fits, but 290 + 20
                // = 310 exceeds 300, so the next child goes on a new row.
                if (rowWidth > sizeWidth) {
                    startNewRow();
                }
            } else {
                // Current view is too wide to be added to this row.
                if (currentRow.getViewCount() > 0) {
                    // There are already views so we can't add anymore.
                    startNewRow();
                    // Add this view to a new row.
                    currentRow.addView(child);
                    // startNewRow has just reset rowWidth to 0, so this restarts the count from
                    // this child alone.
                    rowWidth += child.getMeasuredWidth();
                    rowWidth += horizontalSpacing;
                } else {
                    // There are no views in this row and this view is too wide
                    // for this row. Add it anyway.
                    currentRow.addView(child);
                    // A child wider than the whole row gets a row of its own, and that row is
                    // closed at once so nothing joins it.
                    startNewRow();
                }
            }
        }
        // The last row is never added by startNewRow, so it is appended here, unless it is an
        // empty row left by a closed one.
        if (null != currentRow && !rows.contains(currentRow) && (currentRow.getViewCount() > 0 || rows.isEmpty())) {
            rows.add(currentRow);
        }

        int totalHeight = 0;
        for (int i = 0; i < rows.size(); i++) {
            totalHeight += rows.get(i).getMaxHeight();
        }
        // Spacing is counted only between rows. For example, three rows of height 40 with spacing
        // 20 give 120 + 40 plus the vertical padding; with no children, one empty row remains and
        // the result is the padding alone.
        totalHeight += verticalSpacing * (rows.size() - 1) + getPaddingBottom() + getPaddingTop();
        // Width always takes the full size from the spec, while height is clamped by resolveSize
        // to what the parent allows.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(totalHeight, heightMeasureSpec));
    }

    private void reset() {
        rows.clear();
        currentRow = new Row();
        rowWidth = 0;
    }

    private void startNewRow() {
        if (null != currentRow) {
            rows.add(currentRow);
        }
        currentRow = new Row();
        rowWidth = 0;
    }

    /**
     * A Row collects the views of one line along with their tallest height and their summed width.
     * It reads the outer horizontalSpacing for this.
     */
    class Row {
        private List<View> views = new ArrayList<View>();
        int maxHeight;
        int totalWidth;

        public void addView(View view) {
            views.add(view);
            if (maxHeight < view.getMeasuredHeight()) {
                maxHeight = view.getMeasuredHeight();
            }
            // The width is recomputed from every view on each add: the sum of the widths plus one
            // spacing per gap, so 2 views of 100 with spacing 20 give 220.
            totalWidth = 0;
            for (int i = 0; i < views.size(); i++) {
                totalWidth += views.get(i).getMeasuredWidth();
            }
            totalWidth += (views.size() - 1) * horizontalSpacing;
        }

        public void layoutViews(int left, int top) {
            int viewLeft = left;
            // dWidth is the content width left over in this row, and avg is that amount split over
            // its views. On an empty row the division throws, and the catch leaves avg at 0.
            int dWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight() - totalWidth;
            int avg = 0;
            try {
                avg = dWidth / views.size();
            } catch (Exception e) {
            }
            for (int i = 0; i < views.size(); i++) {
                View view = views.get(i);
                if (avg > 0) {
                    int w = view.getMeasuredWidth();
                    int h = view.getMeasuredHeight();
                    // When spare space exists, each view is measured again as EXACTLY its current
                    // measured size.
                    view.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
                }
                view.layout(viewLeft, top, viewLeft + view.getMeasuredWidth(), top + view.getMeasuredHeight());
                // Views are placed at their measured sizes from the left edge, with each one
                // followed by horizontalSpacing.
                viewLeft += view.getMeasuredWidth() + horizontalSpacing;
            }
        }

        public int getMaxHeight() {
            return maxHeight;
        }

        public int getViewCount() {
            return views.size();
        }

    }

}
