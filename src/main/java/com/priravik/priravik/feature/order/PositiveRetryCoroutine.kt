/*
 * Marks the offer as accepted in the view model, then rechecks the order with that flag set.
 */
package com.priravik.priravik.feature.order

internal class PositiveRetryCoroutine(private val fragment: OrderPanelFragment) {

    suspend operator fun invoke() {
        fragment.viewModel.setOfferAccepted(true)
        fragment.viewModel.checkOrder(fragment.requireContext())
    }
}
