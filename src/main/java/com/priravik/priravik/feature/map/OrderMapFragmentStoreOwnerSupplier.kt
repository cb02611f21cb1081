/*
 * Forwards each call to the given supplier, so nothing is cached and each call may return a
 * different owner.
 */
package com.priravik.priravik.feature.map

import androidx.lifecycle.ViewModelStoreOwner

class OrderMapFragmentStoreOwnerSupplier(
        private val supplier: () -> ViewModelStoreOwner
): () -> ViewModelStoreOwner {

    override fun invoke(): ViewModelStoreOwner {
        return supplier()
    }
}
