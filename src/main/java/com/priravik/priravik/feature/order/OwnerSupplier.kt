/*
 * Forwards each invocation to the given producer, returning whatever owner it yields now.
 */
package com.priravik.priravik.feature.order

import androidx.lifecycle.ViewModelStoreOwner

class OwnerSupplier(
    private val producer: () -> ViewModelStoreOwner
) : () -> ViewModelStoreOwner {
    override fun invoke(): ViewModelStoreOwner = producer()
}
