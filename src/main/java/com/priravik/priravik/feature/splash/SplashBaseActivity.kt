/*
 * Base of SplashScreen that wires it to the app's dependency graph. A context-available listener
 * injects the screen through injectSplashScreen at the start of onCreate. The activity also
 * exposes an ActivityComponentManager component and Hilt's default view-model factory.
 */
package com.priravik.priravik.feature.splash

import androidx.lifecycle.ViewModelProvider
import com.priravik.priravik.feature.core.BaseActivity2
import app.di.BaseApplication
import app.di.injectSplashScreen
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.managers.ActivityComponentManager
import dagger.hilt.internal.GeneratedComponentManager

/** Hilt base for [SplashScreen]: injects the screen once its context is available. */
abstract class SplashBaseActivity : BaseActivity2(), GeneratedComponentManager<Any> {

    private val componentManager by lazy { ActivityComponentManager(this) }

    private var injected = false

    init {
        addOnContextAvailableListener { inject() }
    }

    protected open fun inject() {
        // The flag limits injection to one time, even if inject is called again, for example by a
        // subclass.
        if (!injected) {
            injected = true
            (application as BaseApplication).graph.injectSplashScreen(this as SplashScreen)
        }
    }

    override fun getDefaultViewModelProviderFactory(): ViewModelProvider.Factory =
        DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory())

    override fun generatedComponent(): Any = componentManager.generatedComponent()
}
