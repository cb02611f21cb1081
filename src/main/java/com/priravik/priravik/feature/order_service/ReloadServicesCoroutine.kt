/*
 * When invoked, calls createOrder with both flags true, so it differs from LoadServicesCoroutine
 * only in the last argument.
 */
package com.priravik.priravik.feature.order_service

private class ReloadServicesCoroutine(private val fragment: OrderServiceFragment) {
    suspend operator fun invoke() {
        fragment.viewModel.createOrder(fragment.requireContext(), true, true)
    }
}
