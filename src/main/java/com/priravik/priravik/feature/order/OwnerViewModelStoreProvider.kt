/*
 * Returns the owner's ViewModelStore. The lazy owner is resolved on the first call, not at
 * construction.
 */
package com.priravik.priravik.feature.order

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class OwnerViewModelStoreProvider(private val owner: Lazy<ViewModelStoreOwner>) : (() -> ViewModelStore) {

    override fun invoke(): ViewModelStore = owner.value.viewModelStore
}
