package com.priravik.priravik.feature.edittrip

internal suspend fun paymentMethodsCoroutine(activity: EditTripActivity) {
    // Returns silently while the payment methods view is disabled, so no panel opens.
    if (!activity.binding.footerPanel.paymentMethodsView.isEnabled) return

    val dialogListener = PaymentMethodSelectListener(activity)
    activity.viewModel.getPaymentMethodsPanel(dialogListener).let {
        it.show(activity.supportFragmentManager, "payment_methods")
    }
}
