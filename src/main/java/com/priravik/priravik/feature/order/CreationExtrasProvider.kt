/*
 * Supplies CreationExtras for a ViewModel lookup and resolves them again on each call.
 */
package com.priravik.priravik.feature.order

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

class CreationExtrasProvider(
    private val extrasProducer: (() -> CreationExtras)?,
    private val owner: Lazy<ViewModelStoreOwner>
) : (() -> CreationExtras) {

    override fun invoke(): CreationExtras {
        // A non-null producer result wins. Otherwise the lazy owner is resolved and its default
        // extras are used, or Empty if it has none.
        return extrasProducer?.invoke()
            ?: ((owner.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras ?: CreationExtras.Empty)
    }
}
