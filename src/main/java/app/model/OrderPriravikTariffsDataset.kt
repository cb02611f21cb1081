/*
 * Carries a list of tariffs and the selected tariff and carrier, all nullable, with nothing
 * checking that the selection is in the list.
 */
package app.model

import com.priravik.priravik.struct.Carrier
import com.priravik.priravik.struct.Tariff

data class OrderPriravikTariffsDataset(
    private val tariffs: List<Tariff>? = null,
    private val selectedTariff: Tariff? = null,
    private val selectedCarrier: Carrier? = null
) {
    fun getTariffs() = tariffs
    fun getSelectedTariff() = selectedTariff
    fun getSelectedCarrier() = selectedCarrier
}
