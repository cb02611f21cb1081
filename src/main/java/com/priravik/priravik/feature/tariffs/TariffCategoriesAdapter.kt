package com.priravik.priravik.feature.tariffs

import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.priravik.priravik.struct.TariffCategory

/**
 * The tariff categories of a trip in one horizontal row. A tap reports the category; the selected
 * one (and the categories holding a selected tariff id) are drawn selected. While selection is
 * disabled taps do nothing.
 */
class TariffCategoriesAdapter(private val callbacks: Callbacks?) :
    RecyclerView.Adapter<TariffCategoriesAdapter.CategoryHolder>() {

    interface Callbacks {
        fun onSelected(category: TariffCategory?)
    }

    private var items: List<TariffCategory> = emptyList()
    private var selected: TariffCategory? = null
    private var selectedTariffIds: List<Int> = emptyList()
    private var selectionEnabled = true
    private var hasStatusInfo = false

    fun getCallbacks(): Callbacks? = callbacks

    fun setItems(categories: List<TariffCategory>, hasStatusInfo: Boolean) {
        items = categories
        this.hasStatusInfo = hasStatusInfo
        notifyDataSetChanged()
    }

    fun setSelected(category: TariffCategory?, selectedTariffIds: List<Int>) {
        selected = category
        this.selectedTariffIds = selectedTariffIds
        notifyDataSetChanged()
    }

    fun setSelectionEnabled(enabled: Boolean) {
        selectionEnabled = enabled
    }

    fun selectedCategory(): TariffCategory? = selected

    /** The position of the selected category; -1 when none is. */
    fun selectedIndex(): Int = items.indexOfFirst { isSelected(it) }

    /** Whether a category with this code is in the list. */
    fun hasCategory(code: String?): Boolean = category(code) != null

    /** The category with this code; null when the list has none. */
    fun category(code: String?): TariffCategory? = items.firstOrNull { code != null && it.code == code }

    private fun isSelected(category: TariffCategory): Boolean =
        (selected != null && category.id == selected?.id) ||
            category.tariffs.orEmpty().any { it.id in selectedTariffIds }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryHolder {
        val density = parent.resources.displayMetrics.density
        val view = TextView(parent.context).apply {
            gravity = Gravity.CENTER
            val padding = (12 * density).toInt()
            setPadding(padding, padding, padding, padding)
        }
        return CategoryHolder(view)
    }

    override fun onBindViewHolder(holder: CategoryHolder, position: Int) {
        val category = items[position]
        holder.title.text = category.categoryName
        holder.title.isSelected = isSelected(category)
        holder.title.setOnClickListener {
            if (selectionEnabled) callbacks?.onSelected(category)
        }
    }

    override fun getItemCount(): Int = items.size

    class CategoryHolder(val title: TextView) : RecyclerView.ViewHolder(title)
}
