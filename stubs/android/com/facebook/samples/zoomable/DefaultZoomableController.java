// Stand-in for Fresco's sample zoomable controller (com.facebook.samples.zoomable, not served by any
// registry): two fingers zoom about their centre (x1..x3), one or two fingers pan; the image is kept
// covering the view, or centred where it is smaller.
package com.facebook.samples.zoomable;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;

public class DefaultZoomableController {

    public interface Listener {
        void onTransformChanged(Matrix transform);
    }

    private static final float MAX_SCALE = 3f;
    private final Listener mListener;
    private final Matrix mTransform = new Matrix();
    private final RectF mImageBounds = new RectF();
    private final RectF mViewBounds = new RectF();
    private final RectF mTemp = new RectF();
    private float mLastX, mLastY, mLastSpan;

    public DefaultZoomableController(Listener listener) {
        mListener = listener;
    }

    public Matrix getTransform() {
        return mTransform;
    }

    public float getScaleFactor() {
        float[] v = new float[9];
        mTransform.getValues(v);
        return v[Matrix.MSCALE_X];
    }

    public void setBounds(RectF imageBounds, RectF viewBounds) {
        mImageBounds.set(imageBounds);
        mViewBounds.set(viewBounds);
    }

    /** Back to no zoom, without telling the listener (a new image is coming). */
    public void reset() {
        mTransform.reset();
    }

    /** Zooms to scale with the view point (x, y) kept in place. */
    public void zoomTo(float scale, float x, float y) {
        float s = scale / getScaleFactor();
        mTransform.postScale(s, s, x, y);
        limit(x, y);
    }

    public void onTouchEvent(MotionEvent e) {
        int action = e.getActionMasked();
        // the finger going up no longer counts
        int skip = action == MotionEvent.ACTION_POINTER_UP ? e.getActionIndex() : -1;
        float x = 0, y = 0, span = 0;
        int n = 0;
        for (int i = 0; i < e.getPointerCount(); i++) {
            if (i == skip) continue;
            x += e.getX(i);
            y += e.getY(i);
            n++;
        }
        if (n == 0) return;
        x /= n;
        y /= n;
        for (int i = 0; i < e.getPointerCount(); i++) {
            if (i != skip) span += Math.hypot(e.getX(i) - x, e.getY(i) - y);
        }
        if (action == MotionEvent.ACTION_MOVE) {
            if (n > 1 && mLastSpan > 0) {
                float s = span / mLastSpan;
                mTransform.postScale(s, s, mLastX, mLastY);
            }
            mTransform.postTranslate(x - mLastX, y - mLastY);
            limit(x, y);
        }
        mLastX = x;
        mLastY = y;
        mLastSpan = n > 1 ? span : 0;
    }

    private void limit(float px, float py) {
        float scale = getScaleFactor();
        float target = Math.max(1f, Math.min(MAX_SCALE, scale));
        if (target != scale) mTransform.postScale(target / scale, target / scale, px, py);
        mTransform.mapRect(mTemp, mImageBounds);
        mTransform.postTranslate(offset(mTemp.left, mTemp.right, mViewBounds.left, mViewBounds.right),
                offset(mTemp.top, mTemp.bottom, mViewBounds.top, mViewBounds.bottom));
        mListener.onTransformChanged(mTransform);
    }

    private static float offset(float start, float end, float min, float max) {
        if (end - start < max - min) return (max + min) / 2 - (start + end) / 2;
        if (start > min) return min - start;
        if (end < max) return max - end;
        return 0;
    }
}
