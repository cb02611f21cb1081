package com.priravik.priravik.feature.order_service

import android.content.Context
import android.content.Intent
import com.priravik.priravik.feature.order.DeniedCreateOrderDialog
import com.priravik.priravik.feature.payments.account.PaymentAccountActivity

// The OrderServiceViewModel members that build other screens; they compile once those screens do.

/** The payment methods screen, opened on the order's method; its choice comes back to onPaymentMethodResult. */
fun OrderServiceViewModel.getPaymentMethodsIntent(context: Context): Intent =
    PaymentAccountActivity.newIntent(context, routeMeta.paymentMethod)

/** The panel shown while ordering is denied here: it offers the call centre's number. */
fun OrderServiceViewModel.createDeniedOrderPanel(callback: DeniedCreateOrderDialog.Callback): DeniedCreateOrderDialog =
    DeniedCreateOrderDialog.create(callCenterNumber, callback)
