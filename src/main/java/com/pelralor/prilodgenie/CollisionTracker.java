/*
 * Finds which sprites' on-screen rectangles overlap an owner sprite and hands each hit to a
 * callback. Callers fill the overlaps list and may queue sprites in the removals list; a scan
 * takes in the pending overlaps, drops any queued for removal, and tests each rectangle against
 * the owner's. A scanning flag stops a callback from starting a nested scan.
 */
package com.pelralor.prilodgenie;

import android.graphics.RectF;

import kotlin.jvm.functions.Function1;
import kotlin.Unit;

import java.util.ArrayList;
import java.util.List;

public final class CollisionTracker {

    /**
     * jumping and firing are only stored here; this class never reads them.
     */
    private boolean firing;
    private boolean jumping;
    private boolean scanning;
    private final List<Sprite> overlaps;
    private final List<Sprite> removals;
    private final List<Sprite> candidates;
    private final Sprite owner;

    public final Sprite getOwner() {
        return this.owner;
    }

    public CollisionTracker(Sprite owner) {
        this.overlaps = new ArrayList<>();
        this.removals = new ArrayList<>();
        this.candidates = new ArrayList<>();
        this.owner = owner;
    }

    public final boolean isFiring() {
        return this.firing;
    }

    public final void setJumping(boolean jumping) {
        this.jumping = jumping;
    }

    public final boolean isJumping() {
        return this.jumping;
    }

    public final List<Sprite> getOverlaps() {
        return this.overlaps;
    }

    /**
     * While a scan is in progress, a reentrant call returns at once without invoking the callback.
     */
    public final void findOverlaps(Function1<? super Sprite, Unit> function) {
        if (this.scanning) {
            return;
        }

        this.scanning = true;
        // Overlaps are emptied after being moved, so callers must add sprites again before each
        // scan, e.g. overlaps {A, B} with removals {B} leaves A tested.
        this.candidates.addAll(this.overlaps);
        this.overlaps.clear();
        this.candidates.removeAll(this.removals);
        this.removals.clear();
        for (Sprite candidate : this.candidates) {
            // Each rectangle is built from the view's position plus its width and height;
            // intersect also shrinks candidateRect to the shared area, which is not used
            // afterwards.
            RectF candidateRect = new RectF(candidate.getView().getX(), candidate.getView().getY(),
                    candidate.getView().getX() + candidate.getView().getWidth(),
                    candidate.getView().getY() + candidate.getView().getHeight());
            RectF rectF = new RectF(this.owner.getView().getX(), this.owner.getView().getY(),
                    this.owner.getView().getX() + this.owner.getView().getWidth(),
                    this.owner.getView().getY() + this.owner.getView().getHeight());
            if (candidateRect.intersect(rectF)) {
                function.invoke(candidate);
            }
        }

        // This reset runs only if no exception escapes the loop; otherwise later scans keep
        // returning early.
        this.scanning = false;
    }

    public final void setFiring(boolean firing) {
        this.firing = firing;
    }

    public final List<Sprite> getRemovals() {
        return this.removals;
    }
}
