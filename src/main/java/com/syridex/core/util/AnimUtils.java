package com.syridex.core.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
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

    /** Floats the view up and down between fromY and toY (px), durationMs each way, over and over. */
    public static void floatAnimation(int fromY, int toY, int durationMs, View view) {
        TranslateAnimation move = new TranslateAnimation(0, 0, fromY, toY);
        move.setDuration(durationMs);
        move.setRepeatCount(Animation.INFINITE);
        move.setRepeatMode(Animation.REVERSE);
        view.startAnimation(move);
    }

    /** Grows the view about its centre from one scale to the other and back, durationMs each way, over and over. */
    public static void scaleAnimation(float from, float to, int durationMs, View view) {
        ScaleAnimation scale = new ScaleAnimation(from, to, from, to, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scale.setDuration(durationMs);
        scale.setRepeatCount(Animation.INFINITE);
        scale.setRepeatMode(Animation.REVERSE);
        view.startAnimation(scale);
    }
}
