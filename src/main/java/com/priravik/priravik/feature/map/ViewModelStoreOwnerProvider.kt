/*
 * Delegates to the given provider on every call; nothing is cached, so the provider runs each
 * time.
 */
package com.priravik.priravik.feature.map

import androidx.lifecycle.ViewModelStoreOwner

private class ViewModelStoreOwnerProvider(
    private val provider: () -> ViewModelStoreOwner
) : () -> ViewModelStoreOwner {
    override fun invoke(): ViewModelStoreOwner {
        return provider()
    }
}
