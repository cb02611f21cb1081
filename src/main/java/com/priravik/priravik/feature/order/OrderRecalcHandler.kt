/*
 * Calls createOrder with the positional flags true, then false.
 */
package com.priravik.priravik.feature.order

private suspend fun orderRecalcHandler(fragment: OrderPanelFragment) {
    fragment.viewModel.createOrder(fragment.requireContext(), true, false)
}
