/*
 * Lazily supplies the activity's default ViewModel factory each time it is invoked.
 */
package com.priravik.priravik.feature.trip

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class ComponentFactoryProvider(private val activity: ComponentActivity) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory = activity.defaultViewModelProviderFactory
}
