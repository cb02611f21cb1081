/*
 * Returns the ViewModelStore of the lazy owner, which is created on first access if it does not
 * yet exist.
 */
package com.priravik.priravik.feature.map

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

private class ViewModelStoreGetter(
    private val owner: Lazy<ViewModelStoreOwner>
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return owner.value.viewModelStore
    }
}
