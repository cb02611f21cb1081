/*
 * Binds one list of countries to simple rows and reports a tap on a row to the listener with that
 * row's item. Which list is shown and counted is fixed at construction by showCountryCode.
 * updateItems replaces both lists and redraws every row.
 */
package app.ui.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.extensions.setVisible
import com.priravik.base.R
import com.priravik.priravik.struct.Country
import com.priravik.priravik.struct.CountryInfo

/**
 * The country list of the city picker. With [showCountryCode] (the login screen's picker) it lists
 * the login countries with their codes and reports a [CountryInfo]; otherwise the service's
 * countries, reporting a [Country].
 */
class CityAdapter(
    private var countries: List<Country>,
    private val showCountryCode: Boolean,
    private val listener: Listener
) : RecyclerView.Adapter<CityListAdapter.CityViewHolder>() {

    interface Listener {
        fun onCountryInfoSelected(countryInfo: CountryInfo)
        fun onCountrySelected(country: Country)
    }

    /**
     * Empty until updateItems is called, so in the code-showing mode the list starts with no rows.
     */
    private var countryInfos: List<CountryInfo> = emptyList()

    fun updateItems(countries: List<Country>, countryInfos: List<CountryInfo>?) {
        this.countries = countries
        this.countryInfos = countryInfos.orEmpty()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        CityListAdapter.CityViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_simple, parent, false))

    override fun onBindViewHolder(holder: CityListAdapter.CityViewHolder, position: Int) {
        // Reset on every bind, because holders are reused across positions.
        holder.currentLabel.setVisible(false)
        if (showCountryCode) {
            val info = countryInfos[position]
            holder.titleView?.text = info.name
            holder.subtitleView?.text = info.code
            // Set on every bind, so a reused row reports the item it now shows.
            holder.itemView.setOnClickListener { listener.onCountryInfoSelected(info) }
        } else {
            val country = countries[position]
            holder.titleView?.text = country.name
            holder.subtitleView?.text = country.code
            holder.itemView.setOnClickListener { listener.onCountrySelected(country) }
        }
    }

    /**
     * Must pick the same list as onBindViewHolder, or bound positions would run past that list's
     * end.
     */
    override fun getItemCount() = if (showCountryCode) countryInfos.size else countries.size
}
