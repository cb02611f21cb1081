package com.priravik.priravik.feature.trip

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

// Supplies the view model store of the activity
class ViewModelStoreGetter(private val activity: ComponentActivity) : kotlin.jvm.functions.Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore {
        // Read on every call, so the activity's current store is always returned.
        return activity.viewModelStore
    }
}
