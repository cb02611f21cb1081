/*
 * Declares callbacks for a country selection flow and its required profile step, plus a reset
 * hook.
 */
package app.analytics

import com.priravik.priravik.struct.CountryInfo

interface CountrySelectionListener {
    fun onCountryRequested()
    fun onCountrySelected(country: CountryInfo?)
    fun onCountryHighlighted(country: CountryInfo?)
    fun onRequiredProfileCompleted()
    fun onRequiredProfileShown()
    fun onCountryShown(country: CountryInfo?)
    fun reset()
}
