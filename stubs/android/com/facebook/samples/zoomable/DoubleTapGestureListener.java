// Stand-in for Fresco's sample double-tap listener (com.facebook.samples.zoomable, not served by any
// registry): a double tap zooms the view to x2 about the tap, or back to x1 when it is zoomed.
package com.facebook.samples.zoomable;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class DoubleTapGestureListener extends GestureDetector.SimpleOnGestureListener {

    private final ZoomableDraweeView mDraweeView;

    public DoubleTapGestureListener(ZoomableDraweeView zoomableDraweeView) {
        mDraweeView = zoomableDraweeView;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        DefaultZoomableController controller = mDraweeView.getZoomableController();
        controller.zoomTo(controller.getScaleFactor() < 1.5f ? 2f : 1f, e.getX(), e.getY());
        return true;
    }
}
