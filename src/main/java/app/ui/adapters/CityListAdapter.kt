/*
 * Shows cities in a RecyclerView with the current city pinned first and marked, and builds search
 * results for it. search runs four passes over every city of every country and collects items in a
 * LinkedHashSet, so a city found by an earlier pass keeps that earlier rank. The adapter keeps
 * currentCityId and items in step: when either changes, moveCurrentCityToTop reorders a copy of
 * the list before a full refresh. onBindViewHolder reads both to show the current label, and taps
 * pass the item's City to OnCitySelectedListener.
 */
package app.ui.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.extensions.removeDiacritics
import app.extensions.setVisible
import app.ui.FontManager
import utils.LocaleSettings
import utils.ThreadUtils
import com.priravik.base.R
import com.priravik.priravik.struct.City
import com.priravik.priravik.struct.Country
import com.priravik.tools.StringExtension
import java.util.LinkedList
import java.util.Locale

class CityListAdapter(
    items: List<CityItem>,
    private val callback: OnCitySelectedListener,
    private var currentCityId: Int?
) : RecyclerView.Adapter<CityListAdapter.CityViewHolder>() {

    data class CityItem(
        var source: City,
        var title: String?,
        var subtitle: String?,
        val highlightedText: String
    )

    interface CityItemFactory {
        /**
         * search calls this once per match in each pass and passes the raw query, not the
         * lowercased one, as highlightedText.
         */
        fun create(
            country: Country,
            city: City,
            highlightedText: String
        ): CityItem
    }

    class CityViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var titleView: TextView? = itemView.findViewById(R.id.title)
        var subtitleView: TextView? = itemView.findViewById(R.id.subtitle)
        var currentLabel: TextView = itemView.findViewById(R.id.currentCity_label)

        /**
         * Subtitle visibility and fonts are set once per holder, not on each bind.
         */
        init {
            subtitleView?.visibility = View.VISIBLE
            FontManager.setRegular(titleView, subtitleView, currentLabel)
        }
    }

    interface OnCitySelectedListener {
        fun onCitySelected(city: City)
    }

    companion object {
        fun search(countries: List<Country>?, q: String, mapper: CityItemFactory?): List<CityItem> {
            // Null or empty countries, or a null mapper, give an empty list.
            if (countries.isNullOrEmpty() || mapper == null) {
                return ArrayList()
            }

            // Query and city names are lowercased with the app locale, falling back to the device
            // locale, so matching ignores case.
            val lang = LocaleSettings.getInstance().getLocale() ?: Locale.getDefault()
            val query = q.lowercase(lang)

            // Insertion order is the ranking: substring matches, then diacritic-free prefix
            // matches, then plain prefix matches, then fuzzy ones. Adding an equal item again
            // leaves it at its first position.
            val resultSet = LinkedHashSet<CityItem>()
            for (c in countries) {
                for (city in c.cities) {
                    val cityName = city.name.lowercase(lang)
                    if (cityName.contains(query)) {
                        val item = mapper.create(c, city, q)
                        resultSet.add(item)
                    }
                }
            }
            for (c in countries) {
                for (city in c.cities) {
                    val cityName = city.name.lowercase(lang)
                    if (cityName.removeDiacritics().startsWith(query)) {
                        val item = mapper.create(c, city, q)
                        resultSet.add(item)
                    }
                }
            }
            for (c in countries) {
                for (city in c.cities) {
                    val cityName = city.name.lowercase(lang)
                    if (cityName.startsWith(query)) {
                        val item = mapper.create(c, city, q)
                        resultSet.add(item)
                    }
                }
            }

            // Keeps a city when its distance is below half the query length, using integer
            // division. For "paris" (5 letters) that means 0 or 1, and a one-letter query admits
            // none.
            val distances =
                HashMap<CityItem, Int>()
            for (c in countries) {
                for (city in c.cities) {
                    val cityName = city.name.lowercase(lang)
                    try {
                        val distance = StringExtension.distance(query, cityName)
                        if (distance < (query.length / 2)) {
                            distances[mapper.create(c, city, q)] = distance
                        }
                    } catch (t: Throwable) {
                        t.printStackTrace()
                    }
                }
            }
            resultSet.addAll(sortByDistance(distances))

            return ArrayList(resultSet)
        }

        /**
         * Sorts the entries by distance, ascending, and returns only the keys. Ties keep HashMap
         * iteration order, which is unspecified.
         */
        private fun sortByDistance(unsortedMap: Map<CityItem, Int>): Collection<CityItem> {
            val sortedList: MutableList<Map.Entry<CityItem, Int>> = LinkedList(unsortedMap.entries)
            sortedList.sortWith(DistanceComparator)

            val sortedItemList: MutableList<CityItem> = ArrayList()
            for (entry in sortedList) {
                sortedItemList.add(entry.key)
            }
            return sortedItemList
        }

        //Сравнение по значению, т.к. значение описывает "дистанцию" поиска
        private object DistanceComparator : kotlin.Comparator<Map.Entry<CityItem, Int>> {
            override fun compare(o1: Map.Entry<CityItem, Int>, o2: Map.Entry<CityItem, Int>): Int {
                return o1.value.compareTo(o2.value)
            }
        }

    }

    /**
     * Built from a copy, so the caller's list is not reordered. currentCityId is already set by
     * the constructor at this point.
     */
    private var items: List<CityItem> = moveCurrentCityToTop(items.toMutableList())

    init {
        notifyDataSetChanged()
    }

    /**
     * Moves the first item whose City id equals currentCityId to index 0. For example, ids [3,7,9]
     * with current 7 become [7,3,9]. With no current id or no match, the order stays the same.
     */
    private fun moveCurrentCityToTop(items: MutableList<CityItem>): List<CityItem> {
        val currentItem = items.firstOrNull { currentCityId != null && it.source.id == currentCityId }
        currentItem?.let {
            items.remove(it)
            items.add(0, it)
        }
        return items
    }

    private fun onItemClick(item: CityItem, v: View) {
        callback.onCitySelected(item.source)
    }

    override fun onBindViewHolder(holder: CityViewHolder, position: Int) {
        val item = items[position]

        // The listener is replaced on every bind, so a recycled view reports the item it now
        // shows.
        holder.itemView.setOnClickListener {
            onItemClick(item, it)
        }
        holder.titleView?.text = ThreadUtils.highlight(item.title, item.highlightedText)
        holder.subtitleView?.text = item.subtitle
        // Visibility is set both ways so a recycled view drops a label left from its previous
        // item.
        holder.currentLabel.setVisible(currentCityId != null && item.source.id == currentCityId)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CityViewHolder {
        val rootView = LayoutInflater.from(parent.context).inflate(R.layout.item_simple, parent, false)
        return CityViewHolder(rootView)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun setCurrentCityId( value: Int?) {
        // A changed id, or 0 even when unchanged, re-sorts the items around the current city.
        // Otherwise only the views are rebound.
        if (currentCityId != value || (value != null && value == 0)) {
            this.currentCityId = value
            setItems(items)
        }else
            notifyDataSetChanged()
    }

    fun setItems(items: List<CityItem>) {
        val sortedItems = moveCurrentCityToTop(items.toMutableList())
        this.items = sortedItems
        notifyDataSetChanged()
    }
}
