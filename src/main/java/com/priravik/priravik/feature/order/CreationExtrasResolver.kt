/*
 * Supplies CreationExtras for view model creation, preferring the given producer over the owner's
 * defaults.
 */
package com.priravik.priravik.feature.order

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

class CreationExtrasResolver(
    private val extrasProducer: (() -> CreationExtras)?,
    private val owner: Lazy<ViewModelStoreOwner>
) : () -> CreationExtras {
    override fun invoke(): CreationExtras = extrasProducer?.invoke() ?: run {
        // The lazy owner is resolved only on this path; owners without defaults yield
        // CreationExtras.Empty.
        val owner = owner.value
        (owner as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras ?: CreationExtras.Empty
    }
}
