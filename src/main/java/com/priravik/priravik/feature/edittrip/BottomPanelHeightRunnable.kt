package com.priravik.priravik.feature.edittrip

import android.view.View
import app.extensions.setHeight

/**
 * measuredHeight is 0 until the view is measured, so run this after layout.
 */
class BottomPanelHeightRunnable(
    private val view: View,
    private val activity: EditTripActivity): Runnable {

    // Matches the scroll container height to the measured height of the view.
    override fun run() {
        activity.binding.apply {
            setHeight(clScrollContainer, view.measuredHeight)
        }
    }
}
