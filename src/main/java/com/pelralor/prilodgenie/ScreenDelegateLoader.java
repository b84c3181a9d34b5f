/*
 * Function0 that resolves an ImmersiveController from the Koin root scope of the owner component,
 * using the stored qualifier and parameter supplier. MainActivity wraps it in lazy, so invoke runs
 * at most once per activity.
 */
package com.pelralor.prilodgenie;

import android.content.ComponentCallbacks;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;
import org.koin.android.ext.android.ComponentCallbackExtKt;
import org.koin.core.qualifier.Qualifier;

public final class ScreenDelegateLoader extends Lambda implements Function0 {
    final ComponentCallbacks owner;
    final Qualifier qualifier;
    final Function0 parameters;

    public ScreenDelegateLoader(ComponentCallbacks owner, Qualifier qualifier, Function0 parameters) {
        super(0);
        this.owner = owner;
        this.qualifier = qualifier;
        this.parameters = parameters;
    }

    @Override
    public final Object invoke() {
        // Each call does a fresh Koin lookup; any caching comes only from the caller's lazy.
        return ComponentCallbackExtKt.getKoin(owner).getRootScope().get(Reflection.getOrCreateKotlinClass(ImmersiveController.class), qualifier, parameters);
    }
}
