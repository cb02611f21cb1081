/*
 * Passes the chosen payment method, which may be null, to the view model.
 */
package com.priravik.priravik.feature.edittrip

import com.priravik.priravik.struct.PaymentMethod

suspend fun EditTripActivity.editTripPaymentMethodCoroutine(paymentMethod: PaymentMethod?) {
    viewModel.setPaymentMethod(paymentMethod)
}
