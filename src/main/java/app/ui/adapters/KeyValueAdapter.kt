/*
 * Shows a nullable list of KeyValue entries as text rows and reports a tapped entry to the
 * listener given at construction. Each bind sets the row's font and text and attaches a new click
 * listener that captures that row's entry.
 */
package app.ui.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.FontManager
import ui.ThrottledClickListener
import com.priravik.base.R
import com.priravik.priravik.struct.KeyValue

/**
 * A null list counts as empty: getItemCount returns 0 and nothing is bound.
 */
internal open class KeyValueAdapter(
    private var items: List<KeyValue>?,
    private val callback: OnKeyValueSelectedListener
) :
    RecyclerView.Adapter<KeyValueAdapter.KeyValueViewHolder>() {

    interface OnKeyValueSelectedListener {
        fun onKeyValueSelected(keyValue: KeyValue)
    }

    inner class KeyValueViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView: TextView = itemView.findViewById(R.id.text)
    }

    override fun onBindViewHolder(holder: KeyValueViewHolder, position: Int) {
        items?.get(position)?.let { keyValue ->
            if ("close" == keyValue.key) {
                FontManager.setBold(holder.titleView)
            } else {
                FontManager.setRegular(holder.titleView)
            }

            holder.titleView.text = keyValue.value

            // Replaces any listener left by a previous bind, so a recycled row reports only its
            // current entry. The listener is constructed with the value 1000.
            holder.itemView.setOnClickListener(object : ThrottledClickListener(1000) {
                override fun onViewClick(v: View) {
                    callback.onKeyValueSelected(keyValue)
                }
            })
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): KeyValueViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_key_value, parent, false)

        return KeyValueViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

}
