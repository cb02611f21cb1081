/*
 * Calls createOrder with both positional boolean flags set to true.
 */
package com.priravik.priravik.feature.order

private suspend fun orderRecalcWithPromoHandler(fragment: OrderPanelFragment) {
    fragment.viewModel.createOrder(fragment.requireContext(), true, true)
}
