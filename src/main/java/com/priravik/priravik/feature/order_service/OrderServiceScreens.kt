package com.priravik.priravik.feature.order_service

import com.priravik.priravik.feature.order.DeniedCreateOrderDialog
import app.payments.panel.PaymentMethodsPanel

// The OrderServiceViewModel members that build other screens; they compile once those screens do.

/** The payment methods panel on the order's method and tariffs; the rider's pick goes to [listener]. */
fun OrderServiceViewModel.openPaymentMethods(listener: PaymentMethodsPanel.PaymentMethodListener?): PaymentMethodsPanel =
    PaymentMethodsPanel.newInstance(listener, null, routeMeta.paymentMethod, ArrayList(routeMeta.getTariffIds()))

/** The panel shown while ordering is denied here: it offers the call centre's number. */
fun OrderServiceViewModel.createDeniedOrderPanel(callback: DeniedCreateOrderDialog.Callback): DeniedCreateOrderDialog =
    DeniedCreateOrderDialog.create(callCenterNumber, callback)
