/*
 * Holds a title, the tariff categories, the selected category and a mutable ArrayList of selected
 * tariff ids, each nullable and null by default.
 */
package app.model

import com.priravik.priravik.struct.TariffCategory

data class OrderTariffsDataset(
    private val title: CharSequence? = null,
    private val categories: List<TariffCategory>? = null,
    private val selectedTariffsIds: ArrayList<Int>? = null,
    private val selectedCategory: TariffCategory? = null
) {
    fun getTitle() = title
    fun getCategories() = categories
    fun getSelectedTariffsIds() = selectedTariffsIds
    fun getSelectedCategory() = selectedCategory
}
