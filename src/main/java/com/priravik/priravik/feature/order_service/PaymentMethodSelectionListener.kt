/*
 * Connects the payment methods panel to the fragment: each selection starts a coroutine that saves
 * the method, and a dismissal does nothing.
 */
package com.priravik.priravik.feature.order_service

import com.priravik.priravik.struct.PaymentMethod
import kotlinx.coroutines.launch
import app.payments.panel.PaymentMethodsPanel

class PaymentMethodSelectionListener(private val fragment: OrderServiceFragment) :
    PaymentMethodsPanel.PaymentMethodListener {
    override fun onPaymentMethodSelected(method: PaymentMethod?) {
        // The save runs in a launched coroutine, so this callback returns before the method is
        // stored.
        fragment.launch { PaymentMethodSelectedCoroutine(fragment, method)() }
    }

    override fun onDismissed() {}
}
