// Stand-in for the Leonids particle library (com.plattysoft.leonids, no registry serves it): an emitter
// drawn over the activity's content. Particles leave the emitter view's edge picked by the gravity, take
// their speed, acceleration, scale and rotation from the ranges set, move on the main thread's clock and
// live timeToLive ms; cancel() stops them and removes the drawing.
package com.plattysoft.leonids;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * Advances each particle by stepping its speed and then its position once per 33 ms frame. Leonids
 * instead computes the position straight from the start values, as start + speed·t +
 * acceleration·t².
 */
public class ParticleSystem {

    private static final int FRAME_MS = 33;

    private interface Initializer {
        void init(Particle p);
    }

    private static class Particle {
        float x, y, vx, vy, ax, ay, scale = 1, rotation;
        long born;
    }

    private final ViewGroup parent;
    private final Drawable drawable;
    private final int maxParticles;
    private final long timeToLive;
    private final Random random = new Random();
    private final List<Initializer> initializers = new ArrayList<>();
    private final List<Particle> active = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private View field;
    private int xMin, xMax, yMin, yMax;
    private float perMs;
    private long time, emitted;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            time += FRAME_MS;
            for (Iterator<Particle> it = active.iterator(); it.hasNext(); ) {
                Particle p = it.next();
                if (time - p.born > timeToLive) {
                    it.remove();
                    continue;
                }
                // Because the speed is updated before the position, acceleration moves a particle
                // by only about a·t²/2, half of what Leonids gives. For example, with ax 0.001
                // px/ms² over three frames (99 ms), x gains 0.001·33²·(1+2+3) ≈ 6.5 px here.
                // Leonids adds 0.001·99² ≈ 9.8 px.
                p.vx += p.ax * FRAME_MS;
                p.vy += p.ay * FRAME_MS;
                p.x += p.vx * FRAME_MS;
                p.y += p.vy * FRAME_MS;
            }
            while (emitted < perMs * time && active.size() < maxParticles) {
                Particle p = new Particle();
                p.x = range(xMin, xMax);
                p.y = range(yMin, yMax);
                p.born = time;
                for (Initializer i : initializers) i.init(p);
                active.add(p);
                emitted++;
            }
            field.invalidate();
            handler.postDelayed(this, FRAME_MS);
        }
    };

    public ParticleSystem(Activity a, int maxParticles, Drawable drawable, long timeToLive) {
        this.parent = a.findViewById(android.R.id.content);
        this.maxParticles = maxParticles;
        this.drawable = drawable;
        this.timeToLive = timeToLive;
    }

    private float range(float min, float max) {
        return min + random.nextFloat() * (max - min);
    }

    public ParticleSystem setSpeedByComponentsRange(final float minX, final float maxX, final float minY, final float maxY) {
        initializers.add(p -> {
            p.vx = range(minX, maxX);
            p.vy = range(minY, maxY);
        });
        return this;
    }

    /** Speed in px/ms, angle in degrees clockwise from the right. */
    public ParticleSystem setSpeedModuleAndAngleRange(final float min, final float max, final int minAngle, final int maxAngle) {
        initializers.add(p -> {
            double speed = range(min, max), angle = Math.toRadians(range(minAngle, maxAngle));
            p.vx = (float) (speed * Math.cos(angle));
            p.vy = (float) (speed * Math.sin(angle));
        });
        return this;
    }

    public ParticleSystem setAccelerationModuleAndAndAngleRange(final float min, final float max, final int minAngle, final int maxAngle) {
        initializers.add(p -> {
            double acceleration = range(min, max), angle = Math.toRadians(range(minAngle, maxAngle));
            p.ax = (float) (acceleration * Math.cos(angle));
            p.ay = (float) (acceleration * Math.sin(angle));
        });
        return this;
    }

    public ParticleSystem setScaleRange(final float min, final float max) {
        initializers.add(p -> p.scale = range(min, max));
        return this;
    }

    public ParticleSystem setInitialRotationRange(final int min, final int max) {
        initializers.add(p -> p.rotation = range(min, max));
        return this;
    }

    /** Emits particlesPerSecond from the emitter's side given by gravity (its whole width or height on an axis without one). */
    public void emitWithGravity(View emitter, int gravity, int particlesPerSecond) {
        int[] at = new int[2], base = new int[2];
        emitter.getLocationInWindow(at);
        parent.getLocationInWindow(base);
        xMin = at[0] - base[0];
        xMax = xMin + emitter.getWidth();
        yMin = at[1] - base[1];
        yMax = yMin + emitter.getHeight();
        int h = gravity & Gravity.HORIZONTAL_GRAVITY_MASK, v = gravity & Gravity.VERTICAL_GRAVITY_MASK;
        if (h == Gravity.LEFT) xMax = xMin;
        else if (h == Gravity.RIGHT) xMin = xMax;
        else if (h == Gravity.CENTER_HORIZONTAL) xMin = xMax = (xMin + xMax) / 2;
        if (v == Gravity.TOP) yMax = yMin;
        else if (v == Gravity.BOTTOM) yMin = yMax;
        else if (v == Gravity.CENTER_VERTICAL) yMin = yMax = (yMin + yMax) / 2;
        perMs = particlesPerSecond / 1000f;
        field = new View(parent.getContext()) {
            @Override
            protected void onDraw(Canvas canvas) {
                int w = Math.max(drawable.getIntrinsicWidth(), 1), hh = Math.max(drawable.getIntrinsicHeight(), 1);
                for (Particle p : active) {
                    canvas.save();
                    canvas.translate(p.x, p.y);
                    canvas.rotate(p.rotation);
                    canvas.scale(p.scale, p.scale);
                    drawable.setBounds(-w / 2, -hh / 2, w / 2, hh / 2);
                    drawable.draw(canvas);
                    canvas.restore();
                }
            }
        };
        parent.addView(field, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        handler.postDelayed(frame, FRAME_MS);
    }

    public void cancel() {
        handler.removeCallbacks(frame);
        active.clear();
        if (field != null) parent.removeView(field);
        field = null;
    }
}
