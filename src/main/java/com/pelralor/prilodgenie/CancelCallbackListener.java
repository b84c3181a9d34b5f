/*
 * Adapts an Animator listener so that a supplied callback runs only when the animation is
 * cancelled.
 */
package com.pelralor.prilodgenie;

import android.animation.Animator;

import kotlin.jvm.functions.Function0;

public final class CancelCallbackListener implements Animator.AnimatorListener {

    public CancelCallbackListener(Function0 onDestroy) {
        this.onDestroy = onDestroy;
    }

    public void onAnimationStart(Animator animator) {
    }

    public void onAnimationEnd(Animator animator) {
    }

    public void onAnimationRepeat(Animator animator) {
    }

    public void onAnimationCancel(Animator animator) {
        // This is the only callback that does anything, so an animation that ends normally never
        // triggers onDestroy.
        onDestroy.invoke();
    }

    final Function0 onDestroy;

}
