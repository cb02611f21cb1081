/*
 * Saves the payment method carried back in an activity result.
 */
package com.priravik.priravik.feature.order

import android.content.Context
import androidx.activity.result.ActivityResult
import com.priravik.priravik.struct.PaymentMethod

private suspend fun paymentResultHandler(fragment: OrderPanelFragment, result: ActivityResult?) {
    fragment.viewModel.savePaymentMethod(
        fragment.requireContext(),
        result?.data?.getParcelableExtra<PaymentMethod>("method")
    )
}
