/*
 * Resolves country data through the auth data repository, reading saved lists first and loading or
 * refetching only when allowed. Each non-null result is also copied into the memory cache under a
 * fixed key. getUserCountry passes the saved user's city id and the result of getCountries into
 * getCountryByCityId, so it takes the same saved-then-load path. The lookup and reordering helpers
 * work only on the lists passed in and keep no state.
 */
package app.interactor

import cache.MemoryCache
import app.data.AuthDataRepository
import com.priravik.priravik.struct.Country
import com.priravik.priravik.struct.CountryInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CountryInteractorImpl(
    private val authDataRepository: AuthDataRepository,
    private val memoryCache: MemoryCache
) : CacheHolder(), CountryInteractor {

    override fun getCountryByMcc(mcc: String?, countries: List<Country>?): Country? {
        if (countries == null) return null
        for (country in countries) {
            // A country with a null or empty mcc is skipped, so a null or empty argument finds
            // nothing; otherwise the first match in list order wins.
            if (!country.mcc.isNullOrEmpty() && country.mcc == mcc) {
                return country
            }
        }
        return null
    }

    override suspend fun getCountries(cachedOnly: Boolean): List<Country> {
        return withContext(Dispatchers.IO) {
            var countries: List<Country>? = authDataRepository.getCountries()
            // A saved list wins, even an empty one. The repository's loadCountries runs only when
            // nothing is saved and cachedOnly is false.
            if (!cachedOnly && countries == null) {
                countries = authDataRepository.loadCountries()
            }
            if (countries != null) {
                // The cache gets a mutable copy, not the list returned to the caller.
                memoryCache.put("Countries", countries.toMutableList())
            }
            countries.orEmpty()
        }
    }

    // Moves the entry matching the mcc (or else the country code) to the front of the list.
    override fun <T> filterCountries(mcc: String?, countryCode: String?, list: List<T>?): List<T>? {

        if (list == null) return null

        // These local extensions read mcc and code from either Country or CountryInfo; any other T
        // yields null, never matches, and comes back in its original order.
        fun T.getMcc(): String? = (this as? Country)?.mcc ?: (this as? CountryInfo)?.mcc
        fun T.getCode(): String? = (this as? Country)?.code ?: (this as? CountryInfo)?.code

        val mutableList = ArrayList(list)

        // The mcc lookup runs first, and the country code is tried only when mcc is empty or
        // matches nothing. Example: mcc "111" with no match and code "AA" moves the first "AA"
        // entry to index 0.
        val findCountry =
            if (!mcc.isNullOrEmpty()) {
                mutableList.firstOrNull { it.getMcc() == mcc }
            } else {
                null
            }
                ?: if (!countryCode.isNullOrEmpty()) {
                    mutableList.firstOrNull { it.getCode() == countryCode }
                } else {
                    null
                }

        if (findCountry != null) {
            // remove drops the first element equal to the match before it is reinserted at the
            // front; the other items keep their relative order.
            mutableList.remove(findCountry)
            mutableList.add(0, findCountry)
        }

        return mutableList
    }

    override fun getCountryByCityId(cityId: Int?, countries: List<Country>?): Country? {
        // A null or zero city id returns null without scanning; otherwise the first country in
        // list order whose cities include the id wins.
        if (cityId != null && cityId != 0 && countries != null) {
            for (country in countries) {
                val cities = country.cities
                for (city in cities) {
                    if (city.id == cityId) {
                        return country
                    }
                }
            }
        }
        return null
    }

    override suspend fun getUserCountry(cachedOnly: Boolean): Country? {
        return withContext(Dispatchers.IO) {
            val currentUser = authDataRepository.user
            val cityId = currentUser.city?.id
            getCountryByCityId(cityId, getCountries(cachedOnly))
        }
    }

    override suspend fun getCountriesInfo(cachedOnly: Boolean): List<CountryInfo>? {
        return withContext(Dispatchers.IO) {
            var countriesInfo: List<CountryInfo>? = authDataRepository.getCountryInfoList(false)
            // Unlike getCountries, an empty saved list counts as missing here, so the list is
            // fetched again with true when cachedOnly is false.
            if (!cachedOnly && (countriesInfo == null || countriesInfo.isEmpty())) {
                countriesInfo = authDataRepository.getCountryInfoList(true)
            }
            if (countriesInfo != null) {
                memoryCache.put("CountriesInfo", countriesInfo.toMutableList())
            }
            countriesInfo
        }
    }
}
