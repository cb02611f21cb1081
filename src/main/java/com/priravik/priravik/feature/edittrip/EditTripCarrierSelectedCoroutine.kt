/*
 * Forwards a carrier choice to the tariffs view model, wrapping a non-null tariff as a one-element
 * list.
 */
package com.priravik.priravik.feature.edittrip

import com.priravik.priravik.struct.Carrier
import com.priravik.priravik.struct.Tariff

internal suspend fun EditTripActivity.editTripCarrierSelectedCoroutine(
    tariff: Tariff?,
    selectedCarrier: Carrier
) {
    tariffsViewModel.setTariffs(tariff?.let { listOf(it) }, selectedCarrier)
}
