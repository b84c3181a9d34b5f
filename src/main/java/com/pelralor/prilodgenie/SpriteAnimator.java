/*
 * Builds translation animations for ImageView sprites and recycles the views they run on. A caller
 * takes a sprite from obtainSprite, builds an AnimatorSet with animateArc or animateMove, then
 * starts it. animateMove hides the sprite and puts it back on the idle list when it ends, while
 * animateArc only calls back. allSprites holds every sprite ever made and idleSprites the subset
 * free to hand out. Both are plain lists changed by obtainSprite and by animator callbacks without
 * locking.
 */
package com.pelralor.prilodgenie;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import kotlin.jvm.functions.Function0;
import kotlin.Unit;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps a pool of sprite views, all parented to gameContainer, and hands out idle ones before
 * creating new ones.
 */
public final class SpriteAnimator {

    private final Context context;
    private final ViewGroup gameContainer;
    /**
     * Every sprite created, in creation order. It only grows, since nothing here removes from it.
     */
    private final List<Sprite> allSprites;
    /**
     * Sprites free to hand out. obtainSprite takes from the front, and animateMove appends a
     * sprite here when its move ends.
     */
    private final List<Sprite> idleSprites;

    // gameContainer is the backing ViewGroup instance that sprites are parented to.
    public SpriteAnimator(Context context, ViewGroup gameContainer) {
        this.context = context;
        this.gameContainer = gameContainer;
        this.allSprites = new ArrayList<>();
        this.idleSprites = new ArrayList<>();

        // Make some sprites for use while
        // playing the game. Instead of
        // generating them as needed, try to reuse
        // what has already been instantiated.
        for (int i = 0; i <= 100; i++) {
            createSprite();
        }

        // Every sprite starts idle even though createSprite leaves it VISIBLE; obtainSprite sets
        // visibility again when handing one out.
        for (Sprite go : allSprites) {
            idleSprites.add(go);
        }
    }

    private final Animator animateTranslationY(View view, float startY, float endY) {
        // Interpolates the view's translation, not its layout position. The animator is returned
        // unstarted, with its duration left to the enclosing set.
        ObjectAnimator a = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, startY, endY);
        a.setInterpolator(new LinearInterpolator());
        return a;
    }

    /**
     * Every new sprite is added both to allSprites and to gameContainer, so pool growth also grows
     * the view hierarchy.
     */
    private final Sprite createSprite() {
        Sprite sprite = new Sprite(new ImageView(this.context));
        sprite.getView().setVisibility(View.VISIBLE);
        // Wrap-content parameters let each view take the size of whatever image is later set on
        // it.
        sprite.getView().setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.allSprites.add(sprite);
        this.gameContainer.addView(sprite.getView());
        return sprite;
    }

    private final Animator animateTranslationX(View view, float from, float to) {
        ObjectAnimator a = ObjectAnimator.ofFloat(view, View.TRANSLATION_X, from, to);
        a.setInterpolator(new LinearInterpolator());
        return a;
    }

    private final Animator accelerateTranslationX(View view, float from, float to) {
        ObjectAnimator a = ObjectAnimator.ofFloat(view, View.TRANSLATION_X, from, to);
        // Starts slow and speeds up. Both halves of the arc use it for horizontal motion.
        a.setInterpolator(new AccelerateInterpolator());
        return a;
    }

    private final ObjectAnimator accelerateTranslationY(View view, float from, float to) {
        ObjectAnimator a = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, from, to);
        a.setInterpolator(new AccelerateInterpolator());
        return a;
    }

    /**
     * Slows toward its end value, so the rise flattens out at the top of the arc.
     */
    private final ObjectAnimator decelerateTranslationY(View view, float from, float to) {
        ObjectAnimator a = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, from, to);
        a.setInterpolator(new DecelerateInterpolator());
        return a;
    }

    public final List<Sprite> getAllSprites() {
        // Returns the live list rather than a copy, so changes a caller makes alter the pool
        // itself.
        return this.allSprites;
    }

    /**
     * Builds a two-part arc. Y eases from its start to midY and back, while X keeps going by midX
     * per part. For translationX 100 and midX 50, X goes 100 to 150 to 200. The set is stored on
     * the sprite and returned unstarted.
     */
    public final AnimatorSet animateArc(final Sprite sprite, long duration, float midY, float midX, final Function0<Unit> onDestroy) {
        // Read once, when the set is built rather than when it starts, so any move of the view in
        // between is overwritten by the first frame.
        float startY = sprite.getView().getY();
        final float startX = sprite.getView().getX();

        AnimatorSet rise = new AnimatorSet();
        // midY is an absolute target, while midX is an offset added to startX. For example, startY
        // 500 and midY 300 rise 200 pixels.
        rise.playTogether(decelerateTranslationY(sprite.getView(), startY, midY), accelerateTranslationX(sprite.getView(), startX, startX + midX));
        AnimatorSet fall = new AnimatorSet();
        // X restarts an accelerating interpolator here, so the horizontal speed drops back to slow
        // at the midpoint before picking up again.
        fall.playTogether(accelerateTranslationY(sprite.getView(), midY, startY), accelerateTranslationX(sprite.getView(), startX + midX, startX + 2 * midX));
        AnimatorSet arc = new AnimatorSet();
        arc.playSequentially(rise, fall);
        // AnimatorSet applies this duration to each child, so the arc takes twice this long: 300
        // gives 600 ms.
        arc.setDuration(duration);
        // onDestroy is wired to both end and cancel. Unlike animateMove, nothing here returns the
        // sprite to the idle list.
        arc.addListener(new EndCallbackListener(onDestroy));
        arc.addListener(new CancelCallbackListener(onDestroy));
        // Storing the set on the sprite lets callers check or cancel the running arc through the
        // sprite.
        sprite.setAnimator(arc);

        return arc;
    }

    /**
     * Moves in a straight line from start to to, then hides the sprite, returns it to the idle
     * list and calls onDestroy. The set is stored on the sprite and returned unstarted.
     */
    public final AnimatorSet animateMove(final Sprite sprite, long duration, Point start, Point to, final Function0<Unit> onDestroy) {
        AnimatorSet a = new AnimatorSet();
        // Point fields are ints, so both ends are whole pixels. Both axes share the set's duration
        // and run together.
        a.playTogether(animateTranslationX(sprite.getView(), start.x, to.x), animateTranslationY(sprite.getView(), start.y, to.y));
        a.setDuration(duration);
        a.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }

            // Animator.cancel reports cancel and then end to listeners, so a cancelled move still
            // lands here and is released once, even though the cancel callback below is empty.
            @Override
            public void onAnimationEnd(Animator animator) {
                // The sprite becomes idle before onDestroy runs, so a sprite obtained inside that
                // callback may be this same one.
                SpriteAnimator.this.idleSprites.add(sprite);
                // GONE also takes the view out of layout until obtainSprite makes it visible
                // again.
                sprite.getView().setVisibility(View.GONE);
                onDestroy.invoke();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }
        });
        sprite.setAnimator(a);

        return a;
    }

    /**
     * Reuses the first idle sprite. Only when none is idle does the pool grow, with no upper
     * bound.
     */
    public final Sprite obtainSprite() {
        if (!this.idleSprites.isEmpty()) {
            // Removing through the iterator takes index 0, the oldest idle entry, so sprites are
            // reused in the order they were released.
            Iterator<Sprite> iter = this.idleSprites.iterator();
            Sprite sprite = iter.next();
            iter.remove();
            sprite.getView().setVisibility(View.VISIBLE);
            return sprite;
        }
        // A new sprite goes straight to the caller and joins idleSprites only when one of its
        // moves ends.
        return createSprite();
    }
}
