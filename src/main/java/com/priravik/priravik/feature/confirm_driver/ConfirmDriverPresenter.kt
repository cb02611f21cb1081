package com.priravik.priravik.feature.confirm_driver

/**
 * Makes the screen's view model for the trip id the screen was opened with.
 */
fun interface ConfirmDriverPresenter {
    fun create(tripId: Long?): ConfirmDriverViewModel
}
