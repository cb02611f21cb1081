/*
 * Passes price dialog errors to the activity's message display and confirmed prices to the view
 * model's copyPrice.
 */
package com.priravik.priravik.feature.trip

import pricepanel.PriceDetailsDialog

class MessageListener(private val activity: TripActivity) : PriceDetailsDialog.PriceDialogCallback {

    override fun onError(message: String) {
        activity.showMessage(message)
    }

    override fun onConfirm(price: String) {
        activity.tripViewModel.copyPrice(price, this)
    }
}
