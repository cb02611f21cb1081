/*
 * Builds the list for choosing a route point's address: a "pick on map" row at position 0, an
 * "order without address" row at position 1 when allowOrderWithoutAddress is set, then either the
 * search results or one empty-state row. getItemCount, getItemViewType and getItemAtPosition each
 * account for these leading rows and must agree on the offset they add. updateItems stores the
 * results and query and refreshes the whole list. The map row and address rows report through
 * onRoutePointSelected, and the service row reports through onServicePointSelected.
 */
package app.ui.adapters

import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.binding.AddressOnMapBinding
import app.binding.EmptyItemBinding
import app.binding.SearchOnMapItemBinding
import app.binding.ServiceItemBinding
import app.ui.FontManager
import utils.ThreadUtils
import com.priravik.base.R
import com.priravik.priravik.feature.address_search.AddressSearchItem
import com.priravik.priravik.struct.RoutePointResponse
import com.priravik.priravik.struct.ServiceRoutePoint

class RoutePointAdapter(
    private val pointIndex: Int?,
    private val allowOrderWithoutAddress: Boolean,
    private val listener: Listener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var items: List<AddressSearchItem> = emptyList()
    /**
     * Stays null until the first updateItems; a null or blank query suppresses the empty-state
     * row.
     */
    private var query: String? = null

    /**
     * Skips the map row and, when present, the service row: with allowOrderWithoutAddress true,
     * position 4 maps to items[2]. Header positions return null, and an out-of-range index also
     * yields null through getOrNull.
     */
    private fun getItemAtPosition(position: Int): AddressSearchItem? {
        var itemPosition = position
        if (itemPosition == 0) return null
        itemPosition--
        if (allowOrderWithoutAddress) {
            if (itemPosition == 0) return null
            itemPosition--
        }
        return items.getOrNull(itemPosition)
    }

    /**
     * Only map and address rows need per-bind work, since empty and service rows have static
     * content; the safe casts return quietly if a holder of another class arrives.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            MapItemType -> {
                val item = holder as? MapHolder ?: return
                item.bind()
            }
            AddressItemType -> {
                val item = getItemAtPosition(position) ?: return
                val addressHolder = holder as? AddressHolder ?: return
                addressHolder.bind(item, query)
            }
        }
    }

    /**
     * Any view type without its own branch falls through to the map row, and MapItemType (1)
     * relies on this.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            ServiceBindingItemType -> {
                val binding = ServiceItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                OrderWithoutAddressHolder(binding)
            }
            EmptyItemType -> {
                val binding = EmptyItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                EmptyHolder(binding)
            }
            AddressItemType -> {
                val binding = AddressOnMapBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                AddressHolder(binding)
            }
            else -> {
                val binding = SearchOnMapItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                MapHolder(binding)
            }
        }
    }

    fun updateItems(items: List<AddressSearchItem>, query: String) {
        this.query = query
        this.items = items
        notifyDataSetChanged()
    }

    /**
     * Examples: with allowOrderWithoutAddress true and 3 results, the count is 3 + 1 + 1 = 5. With
     * it false, no results and query "abc", the count is 2, the map row plus the empty row. With
     * no results and a blank query, only the map row is counted.
     */
    override fun getItemCount(): Int {
        val count = (if (items.isEmpty()) {
            if (query.isNullOrBlank()) {
                items.size + 1
            } else {
                2
            }
        } else {
            items.size + 1
        }) + if (allowOrderWithoutAddress) 1 else 0
        return count
    }

    /**
     * With allowOrderWithoutAddress false and no results, position 1 is the empty row. With it
     * true, the empty row moves to position 2 after the service row; every other position is an
     * address row.
     */
    override fun getItemViewType(position: Int): Int {
        if (allowOrderWithoutAddress) {
            if (position == 0) {
                return MapItemType
            } else if (position == 1) {
                return ServiceBindingItemType
            }
        } else {
            if (position == 0) {
                return MapItemType
            }
        }
        if (allowOrderWithoutAddress) {
            if (position == 2 && items.isEmpty()) return EmptyItemType
        } else {
            if ((position == 1 || position == 2) && items.isEmpty()) return EmptyItemType
        }
        return AddressItemType
    }

    interface Listener {
        fun onRoutePointSelected(point: RoutePointResponse?, confirmed: Boolean)

        fun onServicePointSelected(point: ServiceRoutePoint?)
    }

    private inner class AddressHolder(private val binding: AddressOnMapBinding) :
        RecyclerView.ViewHolder(binding.root) {

        /**
         * The click handler is attached once here and reads layoutPosition at click time, so it
         * resolves the right item after updateItems without re-registering.
         */
        init {
            FontManager.setRegular(binding.title, binding.subTitle, binding.icon, binding.distance)
            binding.root.setOnClickListener { handleClick(this@RoutePointAdapter, this, it) }
        }

        fun bind(item: AddressSearchItem, query: String?) {
            binding.run {
                title.text = ThreadUtils.highlight(item.title, query)
                subTitle.text = item.subtitle
                subTitle.isVisible = !item.subtitle.isNullOrBlank()
                // Distances are buckets of metres: 750 shows as metres, 2500 becomes 2.5 km
                // through float division, 15700 becomes 15 km through integer division, and
                // anything above 9999000 uses a fixed string. Zero or negative hides the field.
                if (item.distance > 0) {
                    distance.isVisible = true
                    distance.text = if (item.distance < 1000) {
                        itemView.context.getString(R.string.DistanceMeters, item.distance) // less than 1 km
                    } else if (item.distance in 1000..9999) {
                        val distanceKm = item.distance.toFloat() / 1000
                        itemView.context.getString(R.string.DistanceKilometersUpTo10, distanceKm)
                    } else if (item.distance in 10000..9999000) {
                        val distanceKm = item.distance / 1000
                        itemView.context.getString(R.string.DistanceKilometers, distanceKm) // In km
                    } else {
                        itemView.context.getString(R.string.DistanceKilometersMoreThan9999) // More than 9999 km
                    }
                } else {
                    distance.isVisible = false
                }

                // A nameColor of 0 hides the letter badge. Otherwise the badge's background, when
                // its current drawable is a GradientDrawable, is tinted and given the title's
                // first letter in upper case; an empty title leaves the badge text empty.
                if (item.nameColor != 0) {
                    val gradientDrawable = icon.background?.current as? GradientDrawable
                    gradientDrawable?.setColor(item.nameColor)
                    icon.text = item.title.firstOrNull()?.toString().orEmpty().uppercase()
                    icon.isVisible = true
                } else {
                    icon.isVisible = false
                }
            }
        }

        /**
         * An unresolvable position, including a negative one, gives null and no callback; a
         * resolved address is always reported as confirmed.
         */
        private fun handleClick(adapter: RoutePointAdapter, item: AddressHolder, view: View) {
            val position = item.layoutPosition
            val address = adapter.getItemAtPosition(position)
            if (address != null) {
                adapter.listener.onRoutePointSelected(address.point, true)
            }
        }
    }

    private inner class EmptyHolder(binding: EmptyItemBinding) :
        RecyclerView.ViewHolder(binding.root) {
        init {
            FontManager.setRegular(binding.title)
        }
    }

    private inner class MapHolder(private val binding: SearchOnMapItemBinding) :
        RecyclerView.ViewHolder(binding.root) {
        init {
            FontManager.setRegular(binding.title)
            binding.root.setOnClickListener { handleClick(this@RoutePointAdapter, it) }
        }

        /**
         * A pointIndex of 0 tints the marker with IconFromPoint; any other value, including null,
         * uses IconToPoint.
         */
        fun bind() {
            binding.run {
                marker.setMarKerTnt(
                    ContextCompat.getColor(
                        itemView.context, when (pointIndex) {
                            0 -> R.color.IconFromPoint
                            else -> R.color.IconToPoint
                        }
                    )
                )
            }
        }

        private fun handleClick(adapter: RoutePointAdapter, view: View) {
            // Passes a null point with confirmed true, which is how the map row differs from an
            // address row in onRoutePointSelected.
            adapter.listener.onRoutePointSelected(null, true)
        }
    }

    inner class OrderWithoutAddressHolder(binding: ServiceItemBinding) :
        RecyclerView.ViewHolder(binding.root) {
        init {
            FontManager.setRegular(binding.title)
            binding.root.setOnClickListener { handleClick(this@RoutePointAdapter, this, it) }
        }

        /**
         * The service point carries only the localized OrderWithoutAddress string, read from the
         * clicked row's context.
         */
        private fun handleClick(adapter: RoutePointAdapter, item: OrderWithoutAddressHolder, view: View) {
            adapter.listener.onServicePointSelected(
                ServiceRoutePoint(
                    item.itemView.context.getString(R.string.OrderWithoutAddress)
                )
            )
        }
    }

    /**
     * View type codes shared by getItemViewType and onCreateViewHolder.
     */
    companion object {
        private const val AddressItemType = 0
        private const val MapItemType = 1
        private const val EmptyItemType = 2
        private const val ServiceBindingItemType = 3
    }

}
