/*
 * Activity that shows activity_main and hands window handling to an ImmersiveController fetched
 * lazily from Koin. ScreenDelegateLoader builds the controller on first use, with this activity as
 * its parameter, and it is reused after that. onCreate applies immersive mode, and each window
 * focus change is forwarded to the controller.
 */
package com.pelralor.prilodgenie;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;
import org.koin.core.parameter.DefinitionParameters;
import org.koin.core.parameter.DefinitionParametersKt;

public final class MainActivity extends AppCompatActivity {
    static final KProperty[] delegatedProperties;

    static {
        KProperty[] properties = new KProperty[1];
        // Kotlin reflection descriptor naming the delegated screenDelegate property and its getter
        // signature.
        properties[0] = Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(MainActivity.class), "screenDelegate", "getScreenDelegate()Lcom/pelralor/prilodgenie/ImmersiveController;"));
        delegatedProperties = properties;
    }
    private final Lazy screenDelegate$delegate;

    public MainActivity() {
        // Supplies this activity as the injection parameter
        final class ParametersProvider extends Lambda<DefinitionParameters> implements Function0<DefinitionParameters> {
            ParametersProvider() {
                super(0);
            }

            @Override
            public final DefinitionParameters invoke() {
                return DefinitionParametersKt.parametersOf(MainActivity.this);
            }
        }
        ParametersProvider parametersProvider = new ParametersProvider();
        // The null qualifier requests the unqualified ImmersiveController definition. The lazy
        // wrapper delays the Koin lookup until getScreenDelegate is first called in onCreate, by
        // which point the Application has started Koin.
        this.screenDelegate$delegate = LazyKt.lazy(new ScreenDelegateLoader(this, null, parametersProvider));
    }

    private ImmersiveController getScreenDelegate() {
        return (ImmersiveController) this.screenDelegate$delegate.getValue();
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_main);
        // This first access triggers the Koin lookup, so a missing ImmersiveController definition
        // fails here.
        getScreenDelegate().applyImmersiveMode();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Passes each focus gain or loss to the same cached controller instance.
        getScreenDelegate().onFocusChanged(hasFocus);
    }
}
