package com.priravik.priravik.feature.trip

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

// Supplies the default view model factory of the activity
class DefaultViewModelFactoryProvider(private val activity: ComponentActivity) : kotlin.jvm.functions.Function0<ViewModelProvider.Factory> {
    override fun invoke(): ViewModelProvider.Factory {
        // Looked up on every call rather than captured when this provider is built.
        return activity.defaultViewModelProviderFactory
    }
}
