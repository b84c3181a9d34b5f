/*
 * Stand-in for the base application of the larger build this app was taken from, which can't be
 * had here. It only declares the three members Applic overrides; it decodes and contacts nothing.
 */
package core.base.app.start;

import android.app.Application;

public abstract class BaseApplication extends Application {
    public abstract String getEncodedKey();

    public abstract String getEncodedName();

    public abstract boolean isLoggingEnabled();
}
