/*
 * Forwards a payment method chosen in the panel to the activity's editTripPaymentMethodCoroutine
 * on its coroutine scope, and ignores dismissal.
 */
package com.priravik.priravik.feature.edittrip

import com.priravik.priravik.struct.PaymentMethod
import kotlinx.coroutines.launch
import app.payments.panel.PaymentMethodsPanel

class PaymentMethodSelectListener(
    private val activity: EditTripActivity
) : PaymentMethodsPanel.PaymentMethodListener {

    /**
     * A null selection is passed on unchanged, so the activity decides how to handle it.
     */
    override fun onPaymentMethodSelected(paymentMethod: PaymentMethod?) {
        activity.launch {
            activity.editTripPaymentMethodCoroutine(paymentMethod)
        }
    }

    /**
     * Dismissing the panel changes nothing.
     */
    override fun onDismissed() {
    }
}
