package com.syridex.core.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;

public class AnimUtils {

    /** A spinner: one turn about the centre every durationMs, without end. */
    public static Animation createRotation(int durationMs) {
        RotateAnimation rotation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotation.setDuration(durationMs);
        rotation.setRepeatCount(Animation.INFINITE);
        rotation.setInterpolator(new LinearInterpolator());
        return rotation;
    }

    /** Moves the view across from fromX to toX (px) in durationMs, over and over. */
    public static void startMoveAnimation(int fromX, int toX, int durationMs, View view) {
        TranslateAnimation move = new TranslateAnimation(fromX, toX, 0, 0);
        move.setDuration(durationMs);
        move.setRepeatCount(Animation.INFINITE);
        move.setInterpolator(new LinearInterpolator());
        view.startAnimation(move);
    }
}
