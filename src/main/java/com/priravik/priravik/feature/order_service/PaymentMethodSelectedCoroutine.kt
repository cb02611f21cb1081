/*
 * Saves the chosen payment method through the fragment's order service view model, and passes a
 * null method on unchanged.
 */
package com.priravik.priravik.feature.order_service

import com.priravik.priravik.struct.PaymentMethod

internal class PaymentMethodSelectedCoroutine(
    private val fragment: OrderServiceFragment,
    private val method: PaymentMethod?
) {
    suspend operator fun invoke() {
        fragment.orderServiceViewModel.savePaymentMethod(fragment.requireContext(), method)
    }
}
