/*
 * Reloads the order and, only when the authorization state reads true, also creates the order
 * afterwards.
 */
package com.priravik.priravik.feature.order

import app.extensions.isTrue

private suspend fun viewModelRefreshHandler(fragment: OrderPanelFragment) {
    fragment.viewModel.reloadOrder(context = fragment.requireContext())
    if (fragment.viewModel.isAuthorized.value.isTrue()) {
        fragment.viewModel.createOrder(context = fragment.requireContext())
    }
}
