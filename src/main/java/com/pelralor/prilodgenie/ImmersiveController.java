/*
 * Keeps an activity's window in sticky immersive mode. applyImmersiveMode sets the flags on the
 * decor view and installs a listener that re-sets them when the system bars reappear.
 * onFocusChanged re-sets them when the window regains focus. Both steps are skipped on platform
 * levels below KitKat.
 */
package com.pelralor.prilodgenie;

import android.os.Build;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public final class ImmersiveController implements Immersive {

    // Sticky immersive: hide navigation and status bar, lay out as if they were hidden.
    private static final int IMMERSIVE_FLAGS = 5894;

    private final AppCompatActivity activity;
    /**
     * Set only by applyImmersiveMode; until it runs it stays 0, so onFocusChanged does nothing.
     */
    private int sdkVersion;

    public ImmersiveController(AppCompatActivity activity) {
        this.activity = activity;
    }

    public void applyImmersiveMode() {
        this.sdkVersion = Build.VERSION.SDK_INT;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View decorView = this.activity.getWindow().getDecorView();
            decorView.setSystemUiVisibility(IMMERSIVE_FLAGS);
            decorView.setOnSystemUiVisibilityChangeListener(new UiVisibilityListener(decorView, IMMERSIVE_FLAGS));
        }
    }

    public void onFocusChanged(boolean hasFocus) {
        if (sdkVersion >= Build.VERSION_CODES.KITKAT) {
            // Losing focus is ignored; the flags are restored only once focus returns.
            if (hasFocus) {
                View decorView = this.activity.getWindow().getDecorView();
                decorView.setSystemUiVisibility(IMMERSIVE_FLAGS);
            }
        }
    }
}
