/*
 * Function value that returns the activity's ViewModelStore, read at each call instead of being
 * captured once.
 */
package com.priravik.priravik.feature.trip

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class ViewModelStoreGetterAlt(private val activity: ComponentActivity) : kotlin.jvm.functions.Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore {
        return activity.viewModelStore
    }
}
