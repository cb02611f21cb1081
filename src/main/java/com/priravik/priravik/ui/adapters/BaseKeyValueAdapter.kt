package com.priravik.priravik.ui.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.FontManager
import com.priravik.base.R
import com.priravik.priravik.struct.KeyValue
import ui.ThrottledClickListener

/**
 * The key/value list of the bottom-sheet lists (R.layout.item_key_value), reporting the tapped
 * pair to [Callbacks]. The "close" entry is drawn bold.
 */
open class BaseKeyValueAdapter(private val items: List<KeyValue>?, private val callbacks: Callbacks) :
    RecyclerView.Adapter<BaseKeyValueAdapter.Holder>() {

    interface Callbacks {
        fun onClickItem(item: KeyValue)
    }

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView: TextView = itemView.findViewById(R.id.text)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_key_value, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items?.getOrNull(position) ?: return
        if ("close" == item.key) FontManager.setBold(holder.titleView) else FontManager.setRegular(holder.titleView)
        holder.titleView.text = item.value
        // Rebound on every bind so a recycled row reports its current pair.
        holder.itemView.setOnClickListener(object : ThrottledClickListener(1000) {
            override fun onViewClick(view: View?) {
                callbacks.onClickItem(item)
            }
        })
    }

    override fun getItemCount() = items?.size ?: 0
}
