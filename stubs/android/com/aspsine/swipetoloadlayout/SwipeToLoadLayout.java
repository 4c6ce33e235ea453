// Stand-in for Aspsine's SwipeToLoadLayout (no registry serves it): a frame around the list
// (swipe_target) that refreshes or loads more when told to. setRefreshing(true) / setLoadingMore(true)
// start one (when enabled and neither is running) and call the listener on the next turn of the main
// loop; setRefreshing(false) / setLoadingMore(false) end it (loading more after the complete delay).
// The pull gestures and the header and footer views are left out.
package com.aspsine.swipetoloadlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SwipeToLoadLayout extends FrameLayout {

    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean refreshEnabled = true, loadMoreEnabled = true, refreshing, loadingMore;
    private int loadMoreCompleteDelay;

    public SwipeToLoadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setRefreshEnabled(boolean enabled) {
        refreshEnabled = enabled;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
    }

    public void setLoadMoreCompleteDelayDuration(int ms) {
        loadMoreCompleteDelay = ms;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public boolean isLoadingMore() {
        return loadingMore;
    }

    public void setRefreshing(boolean on) {
        if (!on) {
            refreshing = false;
        } else if (refreshEnabled && !refreshing && !loadingMore) {
            refreshing = true;
            post(new Runnable() {
                @Override
                public void run() {
                    if (refreshing && refreshListener != null) refreshListener.onRefresh();
                }
            });
        }
    }

    public void setLoadingMore(boolean on) {
        if (!on) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadingMore = false;
                }
            }, loadMoreCompleteDelay);
        } else if (loadMoreEnabled && !refreshing && !loadingMore) {
            loadingMore = true;
            post(new Runnable() {
                @Override
                public void run() {
                    if (loadingMore && loadMoreListener != null) loadMoreListener.onLoadMore();
                }
            });
        }
    }
}
