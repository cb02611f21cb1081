/*
 * Chooses the CreationExtras for creating a view model. The given producer is used whenever it is
 * present; failing that, the owner supplies its defaults, and Empty is returned if it cannot.
 */
package com.priravik.priravik.feature.map

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

private class DefaultCreationExtrasProvider(
    private val extrasProducer: (() -> CreationExtras)?,
    private val owner: Lazy<ViewModelStoreOwner>
) : () -> CreationExtras {
    override fun invoke(): CreationExtras {
        extrasProducer?.let { return it() }
        // Reading owner.value forces the lazy owner, which happens only when no producer was
        // passed.
        val o = owner.value
        return if (o is HasDefaultViewModelProviderFactory)
            o.defaultViewModelCreationExtras
        else
            CreationExtras.Empty
    }
}
