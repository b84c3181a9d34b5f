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
    public final void onSystemUiVisibilityChange(int visibility) {
        // Reapplies only when the reported visibility has the fullscreen flag clear.
        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
            this.decorView.setSystemUiVisibility(this.flags);
        }
    }

    final View decorView;
    final int flags;

}
