/*
 * Marks the terms as accepted in the view model, then rechecks the order with that flag already
 * set.
 */
package com.priravik.priravik.feature.order

internal class NegativeHandleCoroutine(private val fragment: OrderPanelFragment) {

    suspend operator fun invoke() {
        fragment.viewModel.setTermsAccepted(true)
        fragment.viewModel.checkOrder(fragment.requireContext())
    }
}
