/*
 * Declares country lookups by mcc or city id in a given list, a generic filter, and suspend
 * loaders.
 */
package app.interactor

import com.priravik.priravik.struct.Country
import com.priravik.priravik.struct.CountryInfo

interface CountryInteractor {
    fun getCountryByMcc(mcc: String?, countries: List<Country>?): Country?
    suspend fun getCountries(onlyFromCache: Boolean = false): List<Country>
    fun <T> filterCountries(mcc: String?, countryCode: String?, list: List<T>?): List<T>?
    fun getCountryByCityId(cityId: Int?, countries: List<Country>?): Country?
    suspend fun getUserCountry(onlyFromCache: Boolean = true): Country?
    suspend fun getCountriesInfo(onlyFromCache: Boolean = false): List<CountryInfo>?
}
