package com.pelralor.prilodgenie;

import android.view.View;

/**
 * Holds the decor view and flags to put back when the system UI visibility changes.
 */
final class UiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {

    UiVisibilityListener(View decorView, int flags) {
        this.decorView = decorView;
        this.flags = flags;
    }

    // Reapply the flags once the system bars come back into view.
    public final void onSystemUiVisibilityChange(int it) {
        // Reapplies only when bit 4 is clear in the reported visibility.
        if ((it & 4) == 0) {
            View decorView = this.decorView;
            decorView.setSystemUiVisibility(this.flags);
        }
    }

    final View decorView;
    final int flags;

}
