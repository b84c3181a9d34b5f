/*
 * Adapts an Animator listener so that a supplied callback runs when an animation ends. Start,
 * cancel and repeat events are ignored, so nothing else triggers it.
 */
package com.pelralor.prilodgenie;

import android.animation.Animator;

import kotlin.jvm.functions.Function0;

public final class EndCallbackListener implements Animator.AnimatorListener {

    final Function0 onDestroy;

    public EndCallbackListener(Function0 onDestroy) {
        this.onDestroy = onDestroy;
    }

    @Override
    public void onAnimationStart(Animator animator) {
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        onDestroy.invoke();
    }

    @Override
    public void onAnimationCancel(Animator animator) {
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
    }
}
