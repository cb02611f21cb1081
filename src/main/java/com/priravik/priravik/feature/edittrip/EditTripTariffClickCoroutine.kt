/*
 * Shows the tariffs panel if the view model returns one, sending carrier picks back through
 * EditTripTariffCarrierHandler.
 */
package com.priravik.priravik.feature.edittrip

import com.priravik.priravik.struct.Tariff

suspend fun EditTripActivity.editTripTariffClickCoroutine(
    tariff: Tariff?
) {
    tariffsViewModel.getPriravikTariffsPanel(tariff, EditTripTariffCarrierHandler(this, tariff))?.show(
        supportFragmentManager,
        "fragment_dialog"
    )
}
