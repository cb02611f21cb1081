/*
 * Picks the view model factory: the owner's own default factory when it provides one, otherwise
 * the fragment's default factory.
 */
package com.priravik.priravik.feature.map

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

private class DefaultViewModelFactoryGetter(
    private val fragment: Fragment,
    private val owner: Lazy<ViewModelStoreOwner>
) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        // Reading owner.value forces the lazy owner, so the owner must be creatable by the time
        // this runs.
        val o = owner.value
        return if (o is HasDefaultViewModelProviderFactory)
            o.defaultViewModelProviderFactory
        else
            fragment.defaultViewModelProviderFactory
    }
}
