/*
 * Shows the required profile fields in a list, reusing the city list's view holder and the simple
 * item layout. submitItems replaces both the rows and the click handler and redraws everything. A
 * tap moves the selection to the tapped row, redraws the old and new rows, then calls the handler.
 * The selected position is kept across submitItems, so a new list keeps the same index marked.
 */
package com.priravik.priravik.feature.profile.required

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.extensions.setVisible
import app.ui.adapters.CityListAdapter
import com.priravik.base.R
import model.ProfileFieldUi

/**
 * The required fields, one row each: the label (or hint), the value, or the error when there is
 * one. A tapped row stays selected until [clearSelection].
 */
class RequiredFieldsAdapter : RecyclerView.Adapter<CityListAdapter.CityViewHolder>() {

    private var items: List<ProfileFieldUi> = emptyList()
    private var onClick: (ProfileFieldUi) -> Unit = {}
    /**
     * NO_POSITION means no row is selected; clearSelection returns to it.
     */
    private var selected = RecyclerView.NO_POSITION

    fun submitItems(items: List<ProfileFieldUi>, onClick: (ProfileFieldUi) -> Unit) {
        this.items = items
        this.onClick = onClick
        notifyDataSetChanged()
    }

    fun clearSelection() {
        val previous = selected
        selected = RecyclerView.NO_POSITION
        if (previous != RecyclerView.NO_POSITION) notifyItemChanged(previous)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        CityListAdapter.CityViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_simple, parent, false))

    override fun onBindViewHolder(holder: CityListAdapter.CityViewHolder, position: Int) {
        val item = items[position]
        // The holder's current-label marker belongs to the city list and is always hidden here.
        holder.currentLabel.setVisible(false)
        holder.titleView?.text = item.label ?: item.hint
        // A non-empty error replaces the value: with error "Required" and value "12", the subtitle
        // shows "Required".
        holder.subtitleView?.text = item.error.ifEmpty { item.value }
        holder.itemView.isSelected = position == selected
        holder.itemView.setOnClickListener {
            val previous = selected
            // bindingAdapterPosition is read at tap time rather than captured at bind time, so the
            // right row is marked even after rows have moved.
            selected = holder.bindingAdapterPosition
            if (previous != RecyclerView.NO_POSITION) notifyItemChanged(previous)
            notifyItemChanged(selected)
            onClick(item)
        }
    }

    override fun getItemCount() = items.size
}
