/*
 * Pairs a pooled ImageView with the animator that was last assigned to it. The listener clears
 * that reference when an animation ends or is cancelled, but only once a caller registers it on
 * that animator; nothing in this class does so.
 */
package com.pelralor.prilodgenie;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.widget.ImageView;

/**
 * A pooled sprite: its view and the animator that last ran on it, null until one is set.
 */
public final class Sprite {
    private final ImageView view;
    private Animator animator;

    /**
     * Forgets the sprite's animator once that animation ends or is cancelled.
     */
    private final Animator.AnimatorListener listener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            animator = null;
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            animator = null;
        }
    };

    public Sprite(ImageView view) {
        this.view = view;
    }

    public final ImageView getView() {
        return this.view;
    }

    public final Animator getAnimator() {
        return this.animator;
    }

    public final void setAnimator(Animator animator) {
        // Only stores the reference. Unless getListener() is also added to this animator, the
        // field keeps pointing at it after it finishes.
        this.animator = animator;
    }

    public final Animator.AnimatorListener getListener() {
        // The same listener instance is returned on every call, so adding it to several animators
        // clears one shared field.
        return this.listener;
    }
}
