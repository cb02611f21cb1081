package com.priravik.priravik.feature.edittrip

import app.payments.panel.PaymentMethodsPanel
import com.priravik.priravik.struct.status.Status

internal suspend fun paymentMethodsCoroutine(activity: EditTripActivity) {
    // Returns silently while the payment methods view is disabled, so no panel opens.
    if (!activity.binding.footerPanel.paymentButton.isEnabled) return

    val dialogListener = PaymentMethodSelectListener(activity)
    activity.viewModel.getPaymentMethodsPanel(dialogListener).let {
        it.show(activity.supportFragmentManager, "payment_methods")
    }
}

/** The payment methods panel for the trip being edited: its method chosen, the methods of its tariffs offered. */
internal suspend fun EditTripViewModel.getPaymentMethodsPanel(
    listener: PaymentMethodsPanel.PaymentMethodListener
): PaymentMethodsPanel {
    val trip = editableTripRepository.get().value as? Status
    return PaymentMethodsPanel.newInstance(listener, null, paymentMethodLive.value, ArrayList(trip?.getTariffIds().orEmpty()))
}
