/*
 * Static helpers that animate views. One slides a view's x to a target over 300 ms, one plays a
 * slide-in-and-grow on a single view, five build the same slide-and-grow as a layout animation for
 * list-like containers, and one shakes a view sideways. The layout variants only attach a
 * LayoutAnimationController, so the effect plays on each child when the container next lays out
 * its children, not at the moment of the call. None of the helpers keeps state, and each call
 * builds new animation objects.
 */
package com.milatec.qcb.utils;

import android.animation.ValueAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.CycleInterpolator;
import android.view.animation.LayoutAnimationController;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.GridView;
import android.widget.ListView;

import cn.zero.android.common.view.linearlistview.LinearListView;
import cn.zero.android.common.view.pulltorefresh.PullToRefreshListView;

public class AnimationUtils {
    // 平移动画
    public static void startTranslate(final View v, float endX) {
        // The start value is getX(), which is left plus translation, and each frame sets x too.
        float startx = v.getX();
        ValueAnimator animator = ValueAnimator.ofFloat(startx, endX);
        animator.setTarget(v);
        animator.setDuration(300).start();
        animator.addUpdateListener(
                new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // The animated value is boxed, so it is cast to Float. setX moves the view
                        // by changing its translation and leaves its left edge untouched.
                        v.setX((Float) animation.getAnimatedValue());
                    }
                });
        animator.start();
    }

    // 设置组合动画<平移 缩放>
    public static void startSetAnimation(View view) {
        // Passing false lets each child animation keep its own interpolator instead of sharing one
        // from the set.
        AnimationSet animationSet = new AnimationSet(false);
        // Deltas are in pixels: the view starts 200 px left of its place and ends at 0, with no
        // vertical move.
        TranslateAnimation translateAnimation = new TranslateAnimation(-200.0f, .0f, .0f, .0f);
        translateAnimation.setDuration(500);
        animationSet.addAnimation(translateAnimation);
        // Scale runs from 0 to full size on both axes, and with no pivot given it grows from the
        // view's top-left corner.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1.0f, 0, 1f);
        scaleAnimation.setDuration(500);
        animationSet.addAnimation(scaleAnimation);
        view.startAnimation(animationSet);
    }

    // 设置组合动画<平移 缩放>
    public static void startSetAnimationForLinearListView(LinearListView view) {
        // Only the order of addAnimation differs from startSetAnimation, and since the set's
        // children run together the order has no effect.
        AnimationSet animationSet = new AnimationSet(false);
        TranslateAnimation translateAnimation = new TranslateAnimation(-200.0f, .0f, .0f, .0f);
        translateAnimation.setDuration(500);
        ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1.0f, 0, 1f);
        scaleAnimation.setDuration(500);
        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(scaleAnimation);
        // With the controller's default delay of 0.5, each child starts 250 ms (half the 500 ms
        // duration) after the one before, so the items cascade in.
        LayoutAnimationController controller = new LayoutAnimationController(animationSet);
        view.setLayoutAnimation(controller);
    }

    // 设置组合动画<平移 缩放>
    public static void startSetAnimationForRecycleView(RecyclerView view) {
        AnimationSet animationSet = new AnimationSet(false);
        TranslateAnimation translateAnimation = new TranslateAnimation(-200.0f, .0f, .0f, .0f);
        translateAnimation.setDuration(500);
        ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1.0f, 0, 1f);
        scaleAnimation.setDuration(500);
        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(scaleAnimation);
        LayoutAnimationController controller = new LayoutAnimationController(animationSet);
        view.setLayoutAnimation(controller);
    }

    // 设置组合动画<平移 缩放>
    public static void startSetAnimationGridView(GridView view) {
        AnimationSet animationSet = new AnimationSet(false);
        TranslateAnimation translateAnimation = new TranslateAnimation(-200.0f, .0f, .0f, .0f);
        translateAnimation.setDuration(500);
        ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1.0f, 0, 1f);
        scaleAnimation.setDuration(500);
        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(scaleAnimation);
        LayoutAnimationController controller = new LayoutAnimationController(animationSet);
        view.setLayoutAnimation(controller);
    }

    // 设置组合动画<平移 缩放>
    public static void startSetAnimationPullToRefreshListView(PullToRefreshListView view) {
        AnimationSet animationSet = new AnimationSet(false);
        TranslateAnimation translateAnimation = new TranslateAnimation(-200.0f, .0f, .0f, .0f);
        translateAnimation.setDuration(500);
        ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1.0f, 0, 1f);
        scaleAnimation.setDuration(500);
        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(scaleAnimation);
        LayoutAnimationController controller = new LayoutAnimationController(animationSet);
        // Same cascade here: with three visible rows the last starts 500 ms after the first and
        // finishes at 1000 ms.
        view.setLayoutAnimation(controller);
    }

    // 设置组合动画<平移 缩放>
    public static void startSetAnimationListView(ListView view) {
        AnimationSet animationSet = new AnimationSet(false);
        TranslateAnimation translateAnimation = new TranslateAnimation(-200.0f, .0f, .0f, .0f);
        translateAnimation.setDuration(500);
        ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1.0f, 0, 1f);
        scaleAnimation.setDuration(500);
        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(scaleAnimation);
        LayoutAnimationController controller = new LayoutAnimationController(animationSet);
        view.setLayoutAnimation(controller);
    }

    //    左右抖动动画
    public static void startTransAnimation(View view) {
        // The x offset is 2 - 4·sin(2πt), so over one play it goes from 2 to -2 at a quarter, back
        // to 2 at half, to 6 at three quarters, and to 2 at the end.
        TranslateAnimation translateAnimation = new TranslateAnimation(2, -2, .0f, .0f);
        translateAnimation.setInterpolator(new CycleInterpolator(1));
        translateAnimation.setDuration(1000);
        // REVERSE plays the second pass with time running backward, so it mirrors the first.
        translateAnimation.setRepeatCount(1);
        // With one repeat the shake plays twice, 2000 ms in all.
        translateAnimation.setRepeatMode(Animation.REVERSE);

        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(translateAnimation);
        view.startAnimation(animationSet);

    }
}
