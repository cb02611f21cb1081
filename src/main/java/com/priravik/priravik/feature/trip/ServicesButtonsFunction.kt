/*
 * Turns a TripActivity into a function value that takes an optional list of ServicesDialog
 * buttons.
 */
package com.priravik.priravik.feature.trip

import com.priravik.priravik.struct.status.ServicesDialog

// Function reference to TripActivity.showServicesButtons
internal class ServicesButtonsFunction(private val receiver: TripActivity) : kotlin.jvm.functions.Function1<MutableList<ServicesDialog>?, Unit> {
    override fun invoke(buttons: MutableList<ServicesDialog>?) {
        // The list, which may be null, is passed on unchanged; any null handling lies in
        // showServicesButtons.
        receiver.showServicesButtons(buttons)
    }
}
