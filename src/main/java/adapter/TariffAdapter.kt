package adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.priravik.base.R
import com.priravik.priravik.struct.Carrier
import com.priravik.priravik.struct.Tariff

/**
 * The order panel's strip of tariffs (when the app lists tariffs instead of categories): icon and
 * name, the selected one shown selected with its carrier under it. A tap hands the tariff to
 * [listener], which makes the choice.
 */
class TariffAdapter(val listener: Listener?) : RecyclerView.Adapter<TariffAdapter.ViewHolder>() {

    interface Listener {
        fun onTariffClick(tariff: Tariff?)
    }

    private var items: List<Tariff> = emptyList()
    private var carrier: Carrier? = null

    var selectedTariff: Tariff? = null
        private set

    /** [notify] redraws the list at once. */
    fun setItems(items: MutableList<Tariff>, notify: Boolean) {
        this.items = items
        if (notify) notifyDataSetChanged()
    }

    fun setSelected(tariff: Tariff?, carrier: Carrier?) {
        selectedTariff = tariff
        this.carrier = carrier
        notifyDataSetChanged()
    }

    /** The position of the selected tariff, -1 when none is shown. */
    fun selectedPosition(): Int = items.indexOfFirst { it.id == selectedTariff?.id }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_tariff_category, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val tariff = items[position]
        val selected = tariff.id == selectedTariff?.id
        holder.icon.setImageResource(tariff.getIconRes(holder.itemView.context))
        holder.name.text = tariff.name
        val carrierName = carrier?.name?.takeIf { selected && it.isNotEmpty() }
        holder.subtitle.text = carrierName
        holder.subtitle.visibility = if (carrierName != null) View.VISIBLE else View.GONE
        holder.itemView.isSelected = selected
        holder.itemView.setOnClickListener { listener?.onTariffClick(tariff) }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon: ImageView = itemView.findViewById(R.id.ivTariffIcon)
        val name: TextView = itemView.findViewById(R.id.tvTariffName)
        val subtitle: TextView = itemView.findViewById(R.id.tvTariffSubtitle)
    }
}
