/*
 * Listens to the price details panel and updates the footer price view when the panel closes.
 */
package com.priravik.priravik.feature.edittrip

import pricedetails.PriceDetailsPanel

class PriceDetailsDialogListener(private val activity: EditTripActivity) : PriceDetailsPanel.Listener {

    override fun onCancel() {
    }

    override fun onDetailsClosed() {
        // Closing the details puts the price view into state 1, while cancel does nothing.
        activity.binding.footerPanel.priceView.setState(1)
    }
}
