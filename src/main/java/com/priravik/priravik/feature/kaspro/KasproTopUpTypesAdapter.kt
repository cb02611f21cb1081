/*
 * Lists a fixed set of KasproTopUpMethodType items in the method-row layout and reports a tapped
 * row's item to the Listener passed in. The layout has an icon, but each bind hides it, so a row
 * shows only the type's name, parsed as HTML.
 */
package com.priravik.priravik.feature.kaspro

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.FontManager
import com.priravik.base.R
import com.priravik.priravik.struct.KasproTopUpMethodType
import com.priravik.tools.StringExtension

/** The kinds of one top-up method (rows like the methods'); a tap picks one. */
class KasproTopUpTypesAdapter(
    private val items: List<KasproTopUpMethodType>,
    private val listener: Listener
) : RecyclerView.Adapter<KasproTopUpTypesAdapter.Holder>() {

    interface Listener {
        fun onTypeSelected(item: KasproTopUpMethodType)
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_kaspro_top_up_method, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        // The click listener is replaced on every bind, so a recycled holder reports the item it
        // now shows, not the one it showed before.
        holder.root.setOnClickListener { listener.onTypeSelected(item) }
        // GONE, unlike INVISIBLE, also removes the icon's space, so the text starts at the row's
        // edge.
        holder.icon.visibility = View.GONE
        holder.text.text = StringExtension.fromHtml(item.name)
    }

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val root: View = itemView.findViewById(R.id.llRoot)
        val icon: ImageView = itemView.findViewById(R.id.ivIcon)
        val text: TextView = itemView.findViewById(R.id.tvText)

        init {
            // Only the text gets the regular font; the icon has none to set.
            FontManager.setRegular(text)
        }
    }
}
