package com.milatec.qcb.util;

import android.animation.ValueAnimator;
import android.view.View;

public class AnimationUtils {

    /**
     * Slides v horizontally from its current x to endX over 300 ms, setting absolute x on every
     * frame.
     */
    public static void startTranslate(final View v, float endX) {
        float startx = v.getX();
        ValueAnimator animator = ValueAnimator.ofFloat(startx, endX);
        animator.setTarget(v);
        animator.setDuration(300).start();
        animator.addUpdateListener(
                new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        v.setX((Float) animation.getAnimatedValue());
                    }
                });
        animator.start();
    }
}
