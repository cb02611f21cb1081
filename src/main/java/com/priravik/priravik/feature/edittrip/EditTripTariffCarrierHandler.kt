/*
 * Callback for carrier picks that keeps the tariff it was built with and applies each picked
 * carrier in a coroutine launched on the activity.
 */
package com.priravik.priravik.feature.edittrip

import com.priravik.priravik.struct.Carrier
import com.priravik.priravik.struct.Tariff
import kotlinx.coroutines.launch

internal class EditTripTariffCarrierHandler(
    private val activity: EditTripActivity,
    private val tariff: Tariff?
): (Carrier) -> Unit {

    override fun invoke(carrier: Carrier) {
        activity.launch {
            activity.editTripCarrierSelectedCoroutine(tariff, carrier)
        }
    }
}
