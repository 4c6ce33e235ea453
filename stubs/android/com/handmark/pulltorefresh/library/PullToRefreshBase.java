// Stand-in for handmark's Android-PullToRefresh library (no registry serves it): a working pull-up to
// refresh. The refreshable view sits above a loading row; a drag up past the end of the content shows
// the row with the pull label (the release label once far enough), and letting go there refreshes:
// the row shows the refreshing label and the listener's onPullUpToRefresh runs until
// onRefreshComplete. Pull-down is not offered (the app's lists page only at their end).
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener2<V extends View> {
        /**
         * Never called by this stub, which offers only pull-up; the library calls it for a pull
         * from the start.
         */
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T refreshableView;
    private final TextView loadingRow;
    private final int touchSlop, releaseDistance;
    private CharSequence pullLabel = "Pull up to refresh", releaseLabel = "Release to refresh", refreshingLabel = "Loading...";
    private OnRefreshListener2<T> listener;
    private boolean pulling, refreshing;
    private float downY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        loadingRow = new TextView(context);
        loadingRow.setGravity(Gravity.CENTER);
        loadingRow.setVisibility(GONE);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        loadingRow.setPadding(0, padding, 0, padding);
        addView(loadingRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        releaseDistance = (int) (64 * getResources().getDisplayMetrics().density);
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the content's end is in view. */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return refreshableView;
    }

    /**
     * Only the two-way listener is taken here; the library also accepts the single-method
     * OnRefreshListener.
     */
    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener = listener;
    }

    public final ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
        return new ILoadingLayout() {
            @Override
            public void setPullLabel(CharSequence label) {
                // includeStart is ignored because there is no start row; in the library it sets
                // the header labels too.
                if (includeEnd) pullLabel = label;
            }

            @Override
            public void setRefreshingLabel(CharSequence label) {
                if (includeEnd) refreshingLabel = label;
            }

            @Override
            public void setReleaseLabel(CharSequence label) {
                if (includeEnd) releaseLabel = label;
            }
        };
    }

    public final boolean isRefreshing() {
        return refreshing;
    }

    /**
     * Hides the row at once, whereas the library scrolls it back smoothly.
     */
    public final void onRefreshComplete() {
        refreshing = false;
        loadingRow.setVisibility(GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (refreshing) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (downY - ev.getY() > touchSlop && isReadyForPullEnd()) pulling = true;
                break;
        }
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!pulling) return false;
        float distance = downY - ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                loadingRow.setVisibility(VISIBLE);
                loadingRow.setText(distance >= releaseDistance ? releaseLabel : pullLabel);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pulling = false;
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && distance >= releaseDistance) {
                    refreshing = true;
                    loadingRow.setVisibility(VISIBLE);
                    loadingRow.setText(refreshingLabel);
                    if (listener != null) listener.onPullUpToRefresh(this);
                } else {
                    loadingRow.setVisibility(GONE);
                }
                return true;
        }
        return true;
    }
}
