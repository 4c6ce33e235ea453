// Stand-in for Aspsine's SwipeToLoadLayout (no registry serves it): told when a refresh starts.
package com.aspsine.swipetoloadlayout;

public interface OnRefreshListener {
    void onRefresh();
}
