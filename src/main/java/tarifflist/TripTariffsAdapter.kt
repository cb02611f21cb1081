/*
 * Holds the tariff list and the selected ids, and any change to either redraws every row through
 * notifyDataSetChanged. Each row is a padded, centered TextView built in code. Binding sets the
 * row's text to the tariff name and its selected state from selectedIds. The click handler reads
 * selectionEnabled when tapped, so toggling it needs no rebind.
 */
package tarifflist

import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.priravik.priravik.struct.Tariff

/**
 * A trip's tariffs as one flat horizontal row. A tap reports the tariff; the tariffs whose ids are
 * selected are drawn selected. While selection is disabled taps do nothing.
 */
class TripTariffsAdapter(private val callbacks: Callbacks?) :
    RecyclerView.Adapter<TripTariffsAdapter.TariffHolder>() {

    interface Callbacks {
        fun onSelected(tariff: Tariff)
    }

    private var items: List<Tariff> = emptyList()
    private var selectedIds: List<Int> = emptyList()
    private var selectionEnabled = true
    private var hasStatusInfo = false

    fun setItems(tariffs: MutableList<Tariff>, hasStatusInfo: Boolean) {
        items = tariffs
        this.hasStatusInfo = hasStatusInfo
        notifyDataSetChanged()
    }

    fun setSelected(tariff: Tariff?, selectedIds: List<Int>?) {
        // An explicit id list wins; otherwise the single tariff's id is used, or an empty list
        // when the tariff is null too. Example: (tariff with id 5, null) gives [5].
        this.selectedIds = selectedIds ?: listOfNotNull(tariff?.id)
        notifyDataSetChanged()
    }

    fun setSelectionEnabled(enabled: Boolean) {
        selectionEnabled = enabled
    }

    /** The position of the first selected tariff; -1 when none is. */
    fun selectedIndex(): Int = items.indexOfFirst { it.id in selectedIds }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TariffHolder {
        val density = parent.resources.displayMetrics.density
        val view = TextView(parent.context).apply {
            gravity = Gravity.CENTER
            // 12 dp in pixels, truncated: at density 2.75 this is 33.
            val padding = (12 * density).toInt()
            setPadding(padding, padding, padding, padding)
        }
        return TariffHolder(view)
    }

    override fun onBindViewHolder(holder: TariffHolder, position: Int) {
        val tariff = items[position]
        holder.title.text = tariff.name
        holder.title.isSelected = tariff.id in selectedIds
        holder.title.setOnClickListener {
            if (selectionEnabled) callbacks?.onSelected(tariff)
        }
    }

    override fun getItemCount(): Int = items.size

    class TariffHolder(val title: TextView) : RecyclerView.ViewHolder(title)
}
