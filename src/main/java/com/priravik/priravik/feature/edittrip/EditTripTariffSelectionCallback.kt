/*
 * Receives tariff selections from CategoriesDialog and applies each selected list and optional
 * carrier in a coroutine launched on the activity, because the callback itself cannot suspend.
 */
package com.priravik.priravik.feature.edittrip

import com.priravik.priravik.struct.Carrier
import com.priravik.priravik.struct.Tariff
import kotlinx.coroutines.launch
import app.tariff.CategoriesDialog

class EditTripTariffSelectionCallback(
    private val activity: EditTripActivity
): CategoriesDialog.CategoriesCallbacks {

    override fun onTariffSelected(tariffs: List<Tariff>, selectedCarrier: Carrier?) {
        activity.launch {
            activity.editTripTariffsSelectedCoroutine(tariffs, selectedCarrier)
        }
    }
}
