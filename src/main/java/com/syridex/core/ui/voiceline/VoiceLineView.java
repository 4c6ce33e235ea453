/*
 * Draws a sine wave across the view in 8 px line segments, its height scaled by the last volume
 * given; setVolume stores the volume and invalidates the view to redraw.
 */
package com.syridex.core.ui.voiceline;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A wave across the view whose height follows the microphone volume (0-30).
 */
public class VoiceLineView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int volume;

    public VoiceLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF3FA9F5);
        paint.setStrokeWidth(4);
    }

    public void setVolume(int volume) {
        this.volume = volume;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Volume is capped at 30, so amp runs from 0 to half the height; e.g. volume 15 on a 200
        // px view gives mid 100 and amp 50.
        float mid = getHeight() / 2f, amp = mid * Math.min(volume, 30) / 30f, x0 = 0, y0 = mid;
        for (int x = 8; x <= getWidth(); x += 8) {
            float y = mid + amp * (float) Math.sin(x / 24.0);
            canvas.drawLine(x0, y0, x, y, paint);
            x0 = x;
            y0 = y;
        }
    }
}
