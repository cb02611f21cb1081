/*
 * Builds the price details panel labelled with the Save string and adds it to the activity's
 * fragments.
 */
package com.priravik.priravik.feature.edittrip

import com.priravik.base.R

internal suspend fun priceDetailsCoroutine(activity: EditTripActivity) {
    // When the view model returns no panel, nothing is shown.
    activity.viewModel.getPriceDetailsPanel(
        PriceDetailsDialogListener(activity),
        activity.getString(R.string.Save)
    )?.let {
        // Added through a transaction under the price_details tag, and commit applies it
        // asynchronously.
        activity.supportFragmentManager.beginTransaction()
            .add(it, "price_details")
            .commit()
    }
}
