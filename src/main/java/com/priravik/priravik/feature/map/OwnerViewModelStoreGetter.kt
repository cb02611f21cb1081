/*
 * Returns the ViewModelStore of a lazily created owner, which forces the owner into existence on
 * the first call.
 */
package com.priravik.priravik.feature.map

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

internal class OwnerViewModelStoreGetter(
    private val owner: Lazy<ViewModelStoreOwner>
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return owner.value.viewModelStore
    }
}
