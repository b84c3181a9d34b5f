/*
 * Sets up the Koin graph: one shared application instance and preferences store, a view model
 * built from the container, and a new immersive controller for each request, bound to a given
 * activity.
 */
package com.pelralor.prilodgenie

import android.content.Context
import android.content.SharedPreferences
import androidx.appcompat.app.AppCompatActivity
import org.koin.android.ext.koin.androidApplication
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module

object AppModule {
    private val module = module {

        // Throws a cast exception unless the running application object is an Applic.
        single<Applic> { androidApplication() as Applic }

        single<SharedPreferences> {
            get<Applic>().run {
                getSharedPreferences(
                    packageName,
                    Context.MODE_PRIVATE
                )
            }
        }

        viewModel { GameViewModel(get()) }

        // Callers must pass the AppCompatActivity as the first parameter, and each request gets a
        // new controller.
        factory { params ->
            val activity: AppCompatActivity = params.component1()
            ImmersiveController(activity)
        }
    }

    fun getModules(): List<Module> = listOf(module)
}
