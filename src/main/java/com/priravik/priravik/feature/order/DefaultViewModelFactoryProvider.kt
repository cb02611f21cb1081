/*
 * Chooses a ViewModel factory on each call and prefers the owner's default factory over the
 * fragment's.
 */
package com.priravik.priravik.feature.order

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

class DefaultViewModelFactoryProvider(
    private val fragment: Fragment,
    private val owner: Lazy<ViewModelStoreOwner>
) : (() -> ViewModelProvider.Factory) {

    /**
     * An owner that does not implement HasDefaultViewModelProviderFactory falls through to the
     * fragment's own default factory.
     */
    override fun invoke(): ViewModelProvider.Factory =
        (owner.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory ?: fragment.defaultViewModelProviderFactory
}
