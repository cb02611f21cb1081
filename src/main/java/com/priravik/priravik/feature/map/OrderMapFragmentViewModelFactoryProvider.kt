/*
 * Chooses the view model factory: the store owner's default factory when it has one, otherwise the
 * fragment's own default factory.
 */
package com.priravik.priravik.feature.map

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

class OrderMapFragmentViewModelFactoryProvider(
        private val fragment: Fragment,
        private val owner: Lazy<ViewModelStoreOwner>,
): () -> ViewModelProvider.Factory {

    override fun invoke() : ViewModelProvider.Factory{
        // Reading the delegated value forces the lazy owner on first use.
        val storeOwnerTmp by owner
        return (storeOwnerTmp as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
                ?: fragment.defaultViewModelProviderFactory
    }
}
