package tripmodel

import com.priravik.priravik.struct.TariffCategory

/** The tariff categories of an edited trip, the selected one and the trip's tariff ids. */
data class TariffCategoriesDataset(
    val categories: List<TariffCategory>?,
    val selectedItems: List<Int>?,
    val selected: TariffCategory?,
    /** The trip allows its tariff to change. */
    val hasStatusInfo: Boolean
)
