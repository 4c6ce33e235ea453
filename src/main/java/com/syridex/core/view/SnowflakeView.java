/*
 * Animates a set of bitmap flakes that fall from above the top edge, using attribute-driven sizes,
 * speeds and count. start builds count flakes at random positions above the view and runs an
 * endlessly repeating ValueAnimator. On each update, FrameUpdateListener moves every flake by its
 * speed, then either respawns the ones that leave the view or, once stopping is set, removes them.
 * When no flakes remain, it cancels the animator. The stopping flag is set directly by stop, or by
 * a delayed handler message that start schedules when the duration exceeds DEFAULT_DURATION.
 */
package com.syridex.core.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.syridex.core.CoreResources;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SnowflakeView extends View {
	/**
	 * Period of one animator repeat in milliseconds, and also the threshold above which a duration
	 * counts as long.
	 */
	public static final long DEFAULT_DURATION = 300;

	private final int type = 1;

	private List<Snowflake> snowflakes;

	private ValueAnimator animator;
	private Matrix matrix = new Matrix();

	/**
	 * Insets that narrow the area where flakes spawn; widthRange and heightRange are the view size
	 * minus these insets.
	 */
	private int initTop, initLeft, initBottom, initRight;
	private float widthRange, heightRange;

	private float xSpeed;
	private float ySpeed;
	private float minScale, maxScale;
	private int count;
	private long duration;
	private boolean longDuration;
	private boolean stopping;

	private Random xRandom = new Random();
	private Random yRandom = new Random();
	private BitmapDrawable snowflakeBitmap;

	/**
	 * Message 1 sets stopping, so flakes still on screen fall out and are not replaced.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == 1){
				stopping = true;
			}
		}
	};

	public SnowflakeView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SnowflakeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(context, attrs);
		initAnimator();

	}

	private void readAttributes(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, CoreResources.Styleables.SnowflakeView);
		// A non-zero combined inset overrides all four individual insets.
		int total = a.getDimensionPixelSize(CoreResources.Styleables.SnowflakeView_snowflake_initTo, 0);
		initTop = a.getDimensionPixelSize(CoreResources.Styleables.SnowflakeView_snowflake_initToTop, 0);
		initLeft = a.getDimensionPixelSize(CoreResources.Styleables.SnowflakeView_snowflake_initToLeft, 0);
		initBottom = a.getDimensionPixelSize(CoreResources.Styleables.SnowflakeView_snowflake_initToBottom, 0);
		initRight = a.getDimensionPixelSize(CoreResources.Styleables.SnowflakeView_snowflake_initToRight, 0);
		minScale = a.getFloat(CoreResources.Styleables.SnowflakeView_snowflake_minScale, 1);
		maxScale = a.getFloat(CoreResources.Styleables.SnowflakeView_snowflake_maxScale, 1);
		xSpeed = a.getFloat(CoreResources.Styleables.SnowflakeView_snowflake_xSpeed, 0);
		// With the default 100, the speed is divided by the flake's speedDivisor of 100, giving
		// between 1 and 2 pixels of fall per update.
		ySpeed = a.getFloat(CoreResources.Styleables.SnowflakeView_snowflake_ySpeed, 100);
		count = a.getInt(CoreResources.Styleables.SnowflakeView_snowflake_count, 20);
		duration = a.getInt(CoreResources.Styleables.SnowflakeView_snowflake_duration, 0);

		// start reads the bitmap from this drawable, so the attribute has to name a bitmap
		// drawable before start is called.
		snowflakeBitmap = (BitmapDrawable)a.getDrawable(CoreResources.Styleables.SnowflakeView_snowflake_bitmap);
		if (total != 0) {
			initRight = total;
			initBottom = total;
			initLeft = total;
			initTop = total;
		}
		// minScale must be positive and no larger than maxScale, or construction throws.
		if(minScale<=0||minScale>maxScale) {
			throw new IllegalArgumentException("The minScale is illegal");
		}
		// Only a duration over 300 ms schedules an automatic stop in start.
		longDuration = duration>DEFAULT_DURATION;
		a.recycle();
	}

	private void initAnimator() {
		setLayerType(View.LAYER_TYPE_NONE, null);
		snowflakes = new ArrayList<Snowflake>(count);

		// The animated value itself is never read; the animator serves only as a per-frame tick
		// for FrameUpdateListener.
		animator = ValueAnimator.ofFloat(0, 1);
		animator.setRepeatCount(ValueAnimator.INFINITE);
		animator.setDuration(DEFAULT_DURATION);
		animator.addUpdateListener(new FrameUpdateListener());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		widthRange = getWidth() - initLeft - initRight;
		heightRange = getHeight() - initTop - initBottom;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (int i = 0; i < snowflakes.size(); i++) {
			Snowflake snowflake = snowflakes.get(i);
			// Both translations together cancel out to a plain move to (posX, posY); the bitmap
			// was already scaled when the flake was built.
			matrix.setTranslate(-snowflake.width / 2, -snowflake.height / 2);
			matrix.postTranslate(snowflake.width / 2 + snowflake.posX, snowflake.height / 2 + snowflake.posY);
			canvas.drawBitmap(snowflake.bitmap, matrix, null);
		}
	}

	private void createSnowflakes(){
		snowflakes.clear();
		for (int i = 0; i < count; i++) {
			// Each flake makes its own scaled copy of the shared bitmap.
			Snowflake snowflake = new Snowflake(xSpeed,ySpeed,snowflakeBitmap.getBitmap());
			snowflakes.add(snowflake);
		}
	}

	/**
	 * Flakes already falling finish their fall; the animator cancels itself once the last one has
	 * left the view.
	 */
	public void stop(){
		cancelPendingStop();
		stopping = true;
	}

	/**
	 * Unlike stop, this removes every flake at once and redraws an empty view.
	 */
	public void reset(){
		cancelPendingStop();
		snowflakes.clear();
		invalidate();
		animator.cancel();
	}

	/**
	 * Restarting cancels any running animation, reschedules the timed stop, and replaces every
	 * flake with a fresh set.
	 */
	public void start(){
		stopping = false;
		if (animator.isRunning()) {
			animator.cancel();
		}
		if(longDuration){
			cancelPendingStop();
			handler.sendEmptyMessageDelayed(1, duration);
		}
		createSnowflakes();
		animator.start();
	}

	/**
	 * Only the next start uses the new value.
	 */
	public void setsnowflakeDuration(long duration) {
		this.duration = duration;
		longDuration = this.duration>DEFAULT_DURATION;
	}

	public boolean isRunning() {
		return animator.isRunning();
	}
	@Override
	protected void onDetachedFromWindow() {
		cancelPendingStop();
		if(animator.isRunning()){
			animator.cancel();
		}
		super.onDetachedFromWindow();
	}

	private void cancelPendingStop() {
		if(handler.hasMessages(1)){
			handler.removeMessages(1);
		}
	}

	/**
	 * Returns an x between initLeft and initLeft + widthRange - w, so the scaled flake fits inside
	 * the horizontal insets.
	 */
	private float randomX(int w) {
		return initLeft + (xRandom.nextFloat() * (widthRange - w));
	}

	private float randomY(int h) {
		// The result is negative, placing the flake between initTop and initTop + heightRange - h
		// pixels above the top edge, so it drifts into view.
		return 0 - (initTop + (yRandom.nextFloat() * (heightRange - h)));
	}

	private class FrameUpdateListener implements ValueAnimator.AnimatorUpdateListener {

		@Override
		public void onAnimationUpdate(ValueAnimator valueAnimator) {
			for (int i = 0; i < snowflakes.size(); i++) {
				Snowflake snowflake = snowflakes.get(i);
				snowflake.posX += snowflake.speedX;
				snowflake.posY += snowflake.speedY;
				// A flake has left sideways once it is fully past the left edge or its x is beyond
				// the right edge.
				if (snowflake.posX < -snowflake.width || snowflake.posX > getWidth()) {
					if(stopping){
						// Decrementing i keeps the loop from skipping the element that shifts into
						// the removed slot.
						snowflakes.remove(i--);
					}else{
						snowflake.posX = randomX(snowflake.width);
						snowflake.posY = randomY(snowflake.height);
					}
				} else if(snowflake.posY > getHeight()){
					if(stopping){
						snowflakes.remove(i--);
					}else{
						snowflake.posX = randomX(snowflake.width);
						// A flake that falls out the bottom comes back just above the top edge, at
						// a new random x.
						snowflake.posY = 0-snowflake.height;
					}
				}
			}
			// The animator keeps repeating while any flake is left, which is what lets stop end
			// the animation by draining the list.
			if(snowflakes.size()<=0&&animator.isRunning()){
				animator.cancel();
			}
			invalidate();
		}
	}

	class Snowflake {
		private Bitmap bitmap;
		/**
		 * Turns the attribute speeds into pixels per update, for example an xSpeed of 50 becomes
		 * at most 0.5.
		 */
		private float speedDivisor = 100;

		private float posX, posY;
		private float speedX, speedY;
		private int width, height;

		Snowflake(float xSpeed, float ySpeed, Bitmap bitmap) {
			// Each flake gets a uniform scale between minScale and maxScale, applied to both width
			// and height.
			float scale = minScale + (float) (Math.random() * (maxScale - minScale));
			height = (int) (bitmap.getHeight() * scale);
			width = (int) (bitmap.getWidth() * scale);
			posX = randomX(width);
			posY = randomY(height);
			// The factor 1 - 2r falls between -1 and 1, so horizontal drift goes either way with a
			// magnitude up to xSpeed / 100.
			speedX = ((1 - (float) (Math.random() * 2)) * xSpeed) / speedDivisor;
			speedY = ((float) Math.random()* ySpeed + ySpeed) / speedDivisor;
			this.bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
		}
	}
}
