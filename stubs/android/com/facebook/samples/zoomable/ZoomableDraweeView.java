// Stand-in for Fresco's sample zoomable drawee view (com.facebook.samples.zoomable, not served by any
// registry): a DraweeView whose FIT_CENTER image is pinch-zoomed and panned through a transform.
package com.facebook.samples.zoomable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.DraweeView;

public class ZoomableDraweeView extends DraweeView<GenericDraweeHierarchy> {

    /** Where the image lies in the view before zooming, and the view itself. */
    protected final RectF mImageBounds = new RectF();
    protected final RectF mViewBounds = new RectF();
    protected DefaultZoomableController mZoomableController;
    private GestureDetector.SimpleOnGestureListener mTapListener = new GestureDetector.SimpleOnGestureListener();
    private GestureDetector mTapGestureDetector;

    private final BaseControllerListener<Object> mControllerListener = new BaseControllerListener<Object>() {
        @Override
        public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
            updateZoomableControllerBounds();
        }
    };

    public ZoomableDraweeView(Context context) {
        super(context);
        init();
    }

    public ZoomableDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ZoomableDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Drawee XML attributes are not read here, unlike Fresco's sample view, which applies them
        // on top of FIT_CENTER.
        setHierarchy(new GenericDraweeHierarchyBuilder(getResources())
                .setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER).build());
        mZoomableController = new DefaultZoomableController(new DefaultZoomableController.Listener() {
            @Override
            public void onTransformChanged(Matrix transform) {
                ZoomableDraweeView.this.onTransformChanged(transform);
            }
        });
        // the detector asks the current tap listener, so a later setTapListener takes effect
        mTapGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return mTapListener.onSingleTapConfirmed(e);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return mTapListener.onDoubleTap(e);
            }

            @Override
            public void onLongPress(MotionEvent e) {
                mTapListener.onLongPress(e);
            }
        });
    }

    public void setTapListener(GestureDetector.SimpleOnGestureListener tapListener) {
        mTapListener = tapListener;
    }

    public void setIsLongpressEnabled(boolean enabled) {
        mTapGestureDetector.setIsLongpressEnabled(enabled);
    }

    public DefaultZoomableController getZoomableController() {
        return mZoomableController;
    }

    @Override
    public void setController(DraweeController controller) {
        if (getController() instanceof AbstractDraweeController) {
            ((AbstractDraweeController) getController()).removeControllerListener(mControllerListener);
        }
        if (controller instanceof AbstractDraweeController) {
            ((AbstractDraweeController) controller).addControllerListener(mControllerListener);
        }
        mZoomableController.reset();
        super.setController(controller);
    }

    /** Takes the image's place from the hierarchy and the view's size. */
    protected void updateZoomableControllerBounds() {
        getHierarchy().getActualImageBounds(mImageBounds);
        mViewBounds.set(0, 0, getWidth(), getHeight());
        mZoomableController.setBounds(mImageBounds, mViewBounds);
    }

    protected void onTransformChanged(Matrix transform) {
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateZoomableControllerBounds();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = canvas.save();
        canvas.concat(mZoomableController.getTransform());
        super.onDraw(canvas);
        canvas.restoreToCount(count);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mTapGestureDetector.onTouchEvent(event)) {
            return true;
        }
        mZoomableController.onTouchEvent(event);
        // a zoomed page keeps its pans; at scale 1 the pager may take the swipe
        if (getParent() != null && mZoomableController.getScaleFactor() > 1.01f) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return true;
    }
}
