/*
 * Application subclass that, after the base class's onCreate, starts the Koin dependency container
 * for the process. The local KoinDeclaration lambda installs Koin's Android logger at DEBUG level,
 * registers this Application as the Android context and loads the modules from AppModule. The
 * three overrides hand the base class fixed values and turn its logging off.
 */
package com.pelralor.prilodgenie;

import core.base.app.start.BaseApplication;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import org.koin.android.ext.koin.KoinExtKt;
import org.koin.core.KoinApplication;
import org.koin.core.context.GlobalContextKt;
import org.koin.core.logger.Level;

public final class Applic extends BaseApplication {
    @Override
    public String getEncodedKey() {
        return "YUhSMGNITTZMeTlzYVc1cllYUmxiaTV5ZFM4PQ==";
    }

    @Override
    public String getEncodedName() {
        return "V0d0emJrTnJTR2c9";
    }

    @Override
    public boolean isLoggingEnabled() {
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Dependency injection setup applied to the application being started
        final class KoinDeclaration extends Lambda implements Function1 {
            KoinDeclaration() {
                super(1);
            }

            @Override
            public Object invoke(Object o) {
                // Adapts the untyped Function1 call into declare, then returns Unit as a Kotlin
                // lambda with no result must.
                declare((KoinApplication) o);
                return Unit.INSTANCE;
            }

            public final void declare(KoinApplication koinApplication) {
                // Throws if Koin passes a null application, before any module is registered.
                Intrinsics.checkNotNullParameter(koinApplication, "$receiver");
                KoinExtKt.androidLogger(koinApplication, Level.DEBUG);
                KoinExtKt.androidContext(koinApplication, Applic.this);
                koinApplication.modules(AppModule.INSTANCE.getModules());
            }
        }
        GlobalContextKt.startKoin(new KoinDeclaration());
    }
}
