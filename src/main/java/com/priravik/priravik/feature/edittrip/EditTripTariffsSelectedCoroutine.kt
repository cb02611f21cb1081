/*
 * Replaces the tariffs in the tariffs view model with the chosen list and carrier, which may be
 * null.
 */
package com.priravik.priravik.feature.edittrip

import com.priravik.priravik.struct.Carrier
import com.priravik.priravik.struct.Tariff

internal suspend fun EditTripActivity.editTripTariffsSelectedCoroutine(
    tariffs: List<Tariff>,
    selectedCarrier: Carrier?
) {
    tariffsViewModel.setTariffs(tariffs, selectedCarrier)
}
