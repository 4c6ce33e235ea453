/*
 * Draws clickable sentence boxes over a zoomable page image and moves a highlight between them.
 * Each track stores its edges as fractions of the image, and updateTrackRects turns them into view
 * pixels in place whenever the page data, image bounds or zoom transform change. A confirmed
 * single tap is hit-tested against those boxes, and selectTrack slides the highlight from the
 * current box to the new one over 300 ms before posting an event chosen by its type. onDraw reads
 * the selected, animating and animRect state that these steps set.
 */
package com.syridex.englishnew.readbook.clickread;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.facebook.samples.zoomable.DoubleTapGestureListener;
import com.facebook.samples.zoomable.ZoomableDraweeView;
import com.syridex.core.anim.AnimatorAdapter;
import com.syridex.rx.EventBus2;
import com.syridex.english.qupeiyin.xiaoxue.R;
import com.syridex.englishnew.readbook.bean.BookData;
import com.syridex.englishnew.readbook.clickread.geometry.IntRange;
import com.syridex.englishnew.readbook.clickread.geometry.IntPair;
import com.syridex.englishnew.readbook.clickread.geometry.Point;
import com.syridex.englishnew.readbook.player.ReadBookUtils;
import com.syridex.util.LayoutInflaterProvider;

import java.util.ArrayList;
import java.util.List;

public class ClickReadBookView extends ZoomableDraweeView {

    private List<BookData.TrackInfo> trackInfos;
    private Paint highlightPaint;
    private Paint borderPaint;
    private boolean selected;
    private int selectedIndex;
    private static final float CORNER_RADIUS = 6;
    private RectF animRect = new RectF();
    private int pageIndex;
    private static final Interpolator ANIMATION_INTERPOLATOR = new DecelerateInterpolator();
    private ObjectAnimator animator;
    private boolean animating;
    /**
     * startRect and endRect point at the tracks' own rectF objects, not copies, so a zoom during a
     * move shifts both ends of it.
     */
    private RectF startRect;
    private RectF endRect;
    private boolean showAllBoxes = false;


    public ClickReadBookView(Context context) {
        super(context);
        init();
    }

    public ClickReadBookView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClickReadBookView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.BLACK);

        highlightPaint = new Paint();
        highlightPaint.setStrokeWidth(2f);
        highlightPaint.setColor(LayoutInflaterProvider.getColor(R.color.diandu_select_text));
        setTapListener(new TrackTapListener(this));
    }

    /**
     * A null or empty list becomes a fresh empty list, so later loops see an empty list rather
     * than null. Otherwise the caller's list is kept, and its rectangles are rewritten at once
     * from the current transform.
     */
    public void setPageData(int pageIndex, List<BookData.TrackInfo> infos) {
        this.pageIndex = pageIndex;
        if (infos == null || infos.size() <= 0) {
            trackInfos = new ArrayList<>();
        } else {
            trackInfos = infos;
            Matrix matrix = mZoomableController.getTransform();
            updateTrackRects(matrix);
        }
    }

    @Override
    protected void updateZoomableControllerBounds() {
        super.updateZoomableControllerBounds();
        Matrix matrix = mZoomableController.getTransform();
        updateTrackRects(matrix);
    }

    @Override
    protected void onTransformChanged(Matrix transform) {
        updateTrackRects(transform);
        super.onTransformChanged(transform);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showAllBoxes) {
            borderPaint.setStrokeWidth(4);
            for (BookData.TrackInfo trackInfo : trackInfos) {
                canvas.drawRoundRect(trackInfo.rectF, CORNER_RADIUS, CORNER_RADIUS, borderPaint);
            }
        }
        if (selected) {
            drawHighlight(canvas, trackInfos.get(selectedIndex).rectF);
        }
        if (animating && animRect != null) {
            drawHighlight(canvas, animRect);
        }
    }

    public void  setShowAllKuang(boolean show){
        showAllBoxes = show;
        invalidate();
    }


    public List<BookData.TrackInfo> getTrackInfos() {
        return trackInfos;
    }

    /**
     * Listeners are removed before cancel because cancelling an ObjectAnimator also fires
     * onAnimationEnd. That callback would otherwise commit the new index and post its event.
     */
    public void resetSelection() {
        if (animator != null) {
            animator.removeAllListeners();
            if (animator.isRunning()) {
                animator.cancel();
            }
        }
        animating = false;
        if (selected) {
            selected = false;
        }
        invalidate();
    }

    public void clearRects() {
        this.animRect = null;
        startRect = null;
        endRect = null;
    }

    /**
     * Unlike resetSelection, this leaves a running animator alone, so its end callback can still
     * set selected again.
     */
    public void clearHighlight() {
        animating = false;
        selected = false;
        invalidate();
    }

    /**
     * type picks the event posted once the highlight lands: 1 posts IntPair, 2 posts Point, and
     * any other value posts nothing. Picking the index already selected skips the animation and
     * posts at once.
     */
    public void selectTrack(final int index, final int type) {
        if (selectedIndex == index) {
            selected = true;
            invalidate();
            if (type == 1) {
                EventBus2.post(new IntPair(pageIndex, index));
            } else if (type == 2) {
                EventBus2.post(new Point(pageIndex, index));
            }
            return;
        }
        startRect = trackInfos.get(selectedIndex).rectF;
        endRect = trackInfos.get(index).rectF;
        selected = false;
        animating = true;
        // The property name "rectPosition" makes the animator call setRectPosition with fractions
        // from 0 to 1, eased by the decelerate interpolator.
        animator = ObjectAnimator.ofFloat(this, "rectPosition", 0f, 1f);
        animator.setInterpolator(ANIMATION_INTERPOLATOR);
        animator.setDuration(300);
        animator.addListener(new AnimatorAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The index is committed only here, so during a move selectedIndex still names the
                // old track.
                selectedIndex = index;
                animating = false;
                selected = true;
                invalidate();
                if (type == 1) {
                    EventBus2.post(new IntPair(pageIndex, index));
                } else if (type == 2) {
                    EventBus2.post(new Point(pageIndex, index));
                }
            }
        });
        animator.start();
    }

    /**
     * Each edge is blended linearly: with start left 100, end left 300 and fraction 0.5, left =
     * 100 + 200 * 0.5 = 200. Nothing happens until selectTrack has set both ends.
     */
    public void setRectPosition(float fraction) {
        if (startRect == null || endRect == null) {
            return;
        }
        float left = startRect.left + (endRect.left - startRect.left) * fraction;
        float top = startRect.top + (endRect.top - startRect.top) * fraction;
        float right = startRect.right + (endRect.right - startRect.right) * fraction;
        float bottom = startRect.bottom + (endRect.bottom - startRect.bottom) * fraction;
        animRect.set(left, top, right, bottom);
        invalidate();
    }

    private void drawHighlight(Canvas canvas, RectF rectF) {
        // Style and alpha are set on every call because one paint serves as both a
        // half-transparent fill and an opaque outline of the same color.
        highlightPaint.setStyle(Paint.Style.FILL);
        highlightPaint.setAlpha(128);
        canvas.drawRoundRect(rectF, CORNER_RADIUS, CORNER_RADIUS, highlightPaint);
        highlightPaint.setStyle(Paint.Style.STROKE);
        highlightPaint.setAlpha(255);
        canvas.drawRoundRect(rectF, CORNER_RADIUS, CORNER_RADIUS, highlightPaint);
    }


    /**
     * The image's offset and size are scaled by the matrix and then shifted by its translation.
     * With scale 2, image left 10, width 400 and translate 30, left = 30 + 20 = 50 and the width
     * becomes 800. A track_left of 0.25 then gives 50 + 200 = 250.
     */
    private void updateTrackRects(Matrix matrix) {
        float[] matrixValues = new float[9];
        matrix.getValues(matrixValues);
        float xTransform = matrixValues[Matrix.MTRANS_X];
        float yTransform = matrixValues[Matrix.MTRANS_Y];
        float xScale = matrixValues[Matrix.MSCALE_X];//0是缩放比例
        float yScale = matrixValues[Matrix.MSCALE_Y];//4是缩放比例


        float scaledImgWidth = mImageBounds.width() * xScale;
        float scaledImgHeight = mImageBounds.height() * yScale;
        float scaledOffsetX = xScale * mImageBounds.left;
        float scaledOffsetY = yScale * mImageBounds.top;
        float left = xTransform + scaledOffsetX;
        float top = yTransform + scaledOffsetY;
        for (BookData.TrackInfo info : trackInfos) {
            float l = left + info.track_left * scaledImgWidth;
            float t = top + info.track_top * scaledImgHeight;
            float r = left + info.track_right * scaledImgWidth;
            float b = top + info.track_bottom * scaledImgHeight;
            info.rectF.set(l, t, r, b);
        }
    }

    private class TrackTapListener extends DoubleTapGestureListener {

        public TrackTapListener(ClickReadBookView previewView) {
            super(previewView);
        }

        @Override
        public boolean onSingleTapConfirmed(final MotionEvent e) {
            // Taps during a move, or before any page data arrives, are not consumed.
            if (animating || trackInfos == null) {
                return false;
            }
            int n = trackInfos.size();
            // Boxes are checked in list order, so where boxes overlap the earlier track wins.
            // IntRange is posted before the move starts, while the type 1 event follows when it
            // ends.
            for (int i = 0; i < n; i++) {
                RectF rect = trackInfos.get(i).rectF;
                if (ReadBookUtils.isPointInRect(e.getX(), e.getY(), rect)) {
                    EventBus2.post(new IntRange(pageIndex, i));
                    selectTrack(i, 1);
                    return true;
                }
            }
            return false;
        }
    }
}
