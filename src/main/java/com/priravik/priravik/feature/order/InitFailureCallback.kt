/*
 * Ignores the throwable, even null, and starts a coroutine in the view model that passes the
 * deeplink's referrer to the interactor and recalculates when it returns true.
 */
package com.priravik.priravik.feature.order

import android.content.Context
import kotlinx.coroutines.launch
import app.model.OrderDeeplink

internal class InitFailureCallback(
    private val model: OrderPanelViewModel,
    private val context: Context,
    private val deeplink: OrderDeeplink
) : (Throwable?) -> Unit {
    override fun invoke(e: Throwable?) {
        model.launch {
            if (OrderPanelViewModel.getOrderDeeplinkInteractor(model)
                    .handleReferrer(context, deeplink)
            ) {
                model.calculate()
            }
        }
    }
}
