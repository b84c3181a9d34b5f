package com.pelralor.prilodgenie;

import android.animation.Animator;

import d.f.a.uo;

/**
 * Runs onDestroy only when the animation is cancelled. The other callbacks do nothing.
 */
public final class CancelCallbackListener implements Animator.AnimatorListener {

    public CancelCallbackListener(uo onDestroy) {
        this.onDestroy = onDestroy;
    }

    public void onAnimationStart(Animator animator) {
    }

    public void onAnimationEnd(Animator animator) {
    }

    public void onAnimationRepeat(Animator animator) {
    }

    public void onAnimationCancel(Animator animator) {
        onDestroy.invoke();
    }

    final uo onDestroy;

}
