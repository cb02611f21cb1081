package app.analytics

import com.priravik.priravik.struct.CountryInfo

/**
 * Country picker callbacks; every country argument may be null.
 */
interface CountrySelectionListener {
    fun onCountryPickerOpened()
    fun onCountrySelected(country: CountryInfo?)
    fun onCountryHighlighted(country: CountryInfo?)
    fun onSearchOpened()
    fun onSearchClosed()
    fun onCountryShown(country: CountryInfo?)
    fun reset()
}
