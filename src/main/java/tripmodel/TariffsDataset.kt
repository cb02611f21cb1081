package tripmodel

import com.priravik.priravik.struct.Carrier
import com.priravik.priravik.struct.Tariff

/** The tariffs an edited trip can take (one flat list), the selected one and its carrier. */
data class TariffsDataset(
    val tariffs: List<Tariff>?,
    val selected: Tariff?,
    val selectedCarrier: Carrier?,
    /** The trip allows its tariff to change. */
    val hasStatusInfo: Boolean
) {
    /** The selected tariff's id, as the adapter marks its selection. */
    val selectedItems: List<Int>? get() = selected?.let { listOf(it.id) }
}
