/*
 * Casts the wrapped supplier's result to ViewModelStoreOwner, throwing if it is null or another
 * type.
 */
package com.priravik.priravik.feature.order

import androidx.lifecycle.ViewModelStoreOwner

class StoreOwnerSupplier(private val supplier: () -> Any?) : () -> ViewModelStoreOwner {
    override fun invoke(): ViewModelStoreOwner = supplier() as ViewModelStoreOwner
}
