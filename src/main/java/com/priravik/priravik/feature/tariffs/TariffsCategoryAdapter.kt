package com.priravik.priravik.feature.tariffs

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.priravik.base.R
import com.priravik.priravik.struct.TariffCategory

/**
 * The order panel's strip of tariff categories (icon and name). The selected category is shown
 * selected; a tap hands the category to [listener], which makes the choice.
 */
class TariffsCategoryAdapter(val listener: Listener?) : RecyclerView.Adapter<TariffsCategoryAdapter.ViewHolder>() {

    interface Listener {
        fun onCategoryClick(category: TariffCategory?)
    }

    private var items: List<TariffCategory> = emptyList()
    private var selectedIds: List<Int> = emptyList()

    var selectedCategory: TariffCategory? = null
        private set

    fun setItems(items: MutableList<TariffCategory>) {
        this.items = items
        notifyDataSetChanged()
    }

    /** The selected category, matched by id (or by a tariff among [selectedIds]) in the list. */
    fun setSelected(category: TariffCategory?, selectedIds: List<Int>) {
        selectedCategory = category
        this.selectedIds = selectedIds
        notifyDataSetChanged()
    }

    /** The position of the selected category, -1 when none is shown. */
    fun selectedPosition(): Int = items.indexOfFirst { isSelected(it) }

    private fun isSelected(category: TariffCategory): Boolean {
        val selected = selectedCategory ?: return false
        return if (selected.id != null) category.id == selected.id else selectedIds.any { category.containsTariffId(it) }
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_tariff_category, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val category = items[position]
        val context = holder.itemView.context
        holder.icon.setImageResource(TariffCategory.getIconRes(context, category.iconName))
        holder.name.text = category.categoryName
        holder.itemView.isSelected = isSelected(category)
        holder.itemView.setOnClickListener { listener?.onCategoryClick(category) }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon: ImageView = itemView.findViewById(R.id.ivTariffIcon)
        val name: TextView = itemView.findViewById(R.id.tvTariffName)
    }
}
