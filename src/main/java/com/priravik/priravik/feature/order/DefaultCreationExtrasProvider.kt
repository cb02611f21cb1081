/*
 * Builds CreationExtras on demand: the caller's producer comes first, then the owner's defaults,
 * and finally Empty.
 */
package com.priravik.priravik.feature.order

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

class DefaultCreationExtrasProvider(
    private val extrasProducer: (() -> CreationExtras)?,
    private val owner: Lazy<ViewModelStoreOwner>
) : (() -> CreationExtras) {

    override fun invoke(): CreationExtras {
        // The owner is read only when no producer exists or the producer returns null, so its lazy
        // value may stay unresolved.
        return extrasProducer?.invoke()
            ?: ((owner.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras ?: CreationExtras.Empty)
    }
}
