package com.syridex.core.anim;

import android.animation.Animator;

/** An animator listener that does nothing: override the callbacks wanted. */
public class AnimatorAdapter implements Animator.AnimatorListener {

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
