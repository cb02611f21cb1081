/*
 * Shows top-up methods as rows with an icon and a name, and passes a tapped row's method to an
 * optional listener. Each holder looks up its three views once. Binding picks the icon through the
 * iconRes extension on the method's code, and uses the internet-banking drawable when the code is
 * null or has no icon of its own.
 */
package com.priravik.priravik.feature.kaspro

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.priravik.base.R
import com.priravik.priravik.struct.KasproTopUpMethod
import app.ui.FontManager

class KasproTopUpMethodAdapter(private val items: List<KasproTopUpMethod>, private val callbacks: OnMethodClickListener?): RecyclerView.Adapter<KasproTopUpMethodAdapter.MethodViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MethodViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_kaspro_top_up_method, parent, false)
        return MethodViewHolder(view)
    }

    override fun onBindViewHolder(holder: MethodViewHolder, position: Int) {
        // getOrNull skips binding for a position outside the list instead of throwing; inside run,
        // this is the method itself, so the click hands over the whole item.
        items.getOrNull(position)?.run {
            holder.root.setOnClickListener { callbacks?.onMethodSelected(this) }

            // Example: code "INTERNET_BANKING" maps to its drawable, while null or any other code
            // gets null from iconRes and falls back to that same drawable.
            val res = code?.iconRes ?: R.drawable.ic_kaspro_internet_banking
            holder.icon.setImageResource(res)
            holder.text.text = name
        }
    }

    override fun getItemCount(): Int = items.size

    interface OnMethodClickListener {
        fun onMethodSelected(method: KasproTopUpMethod)
    }

    class MethodViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val root: View = itemView.findViewById(R.id.llRoot)
        val icon: ImageView = itemView.findViewById(R.id.ivIcon)
        val text: TextView = itemView.findViewById(R.id.tvText)

        init {
            FontManager.setRegular(text)
        }
    }

}

/** The icon of a top-up method's code; null for a code without one of its own. */
private val String.iconRes: Int?
    get() = when (this) {
        "INTERNET_BANKING" -> R.drawable.ic_kaspro_internet_banking
        else -> null
    }
