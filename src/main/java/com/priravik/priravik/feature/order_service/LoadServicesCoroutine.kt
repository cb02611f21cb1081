/*
 * When invoked, asks the view model to create the order, passing true and then false.
 */
package com.priravik.priravik.feature.order_service

private class LoadServicesCoroutine(private val fragment: OrderServiceFragment) {
    suspend operator fun invoke() {
        fragment.viewModel.createOrder(fragment.requireContext(), true, false)
    }
}
