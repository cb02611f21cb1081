/*
 * Asks the tariffs view model for a categories dialog and shows it only if one is returned.
 */
package com.priravik.priravik.feature.edittrip

import com.priravik.priravik.struct.TariffCategory

suspend fun EditTripActivity.editTripCategoryClickCoroutine(category: TariffCategory?) {
    tariffsViewModel.getCategoriesDialog(
        category,
        EditTripTariffSelectionCallback(this)
    )?.show(supportFragmentManager, "fragment_dialog")
}
