/*
 * Gives ViewModelLazy the activity's ViewModelStore each time it is asked for one.
 */
package com.priravik.priravik.feature.chat

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class ViewModelStoreProvider(
    private val activity: ComponentActivity
) : () -> ViewModelStore {
    override fun invoke() = activity.viewModelStore
}
