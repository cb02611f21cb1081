/*
 * Converts CountryInfo objects to and from rows that keep each one as a Gson JSON string.
 * toWrappers serializes a list through toWrapper, and toCountryInfos reverses it through
 * toCountryInfo, each sharing one Gson across the list. Every step catches its errors, so a
 * failure shows up as a null item dropped from the result or as an empty list rather than as a
 * thrown exception.
 */
package app.storage

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.priravik.priravik.struct.CountryInfo

data class CountryInfoWrapper(
    var id: Int = 0,
    val countryInfoJson: String? = null
) {
    companion object {
        fun toWrappers(
            countriesInfo: List<CountryInfo>?
        ): List<CountryInfoWrapper> {
            // Ids come from the original positions, so [a, null, c] yields wrappers with ids 0 and
            // 2; a null list gives an empty list.
            return try {
                val gson = Gson()

                // The position in the list serves as the wrapper id
                countriesInfo?.mapIndexedNotNullTo(arrayListOf()) { index, info ->
                    toWrapper(index, info, gson)
                } ?: arrayListOf()
            } catch (_: Throwable) {
                arrayListOf()
            }
        }

        fun toWrapper(
            key: Int,
            countryInfo: CountryInfo?,
            gson: Gson?
        ): CountryInfoWrapper? {
            return try {
                countryInfo?.run {
                    CountryInfoWrapper(
                        id = key,
                        countryInfoJson = (gson ?: Gson()).toJson(countryInfo)
                    )
                }
            } catch (_: Throwable) {
                null
            }
        }

        fun toCountryInfo(wrapper: CountryInfoWrapper?, gson: Gson?): CountryInfo? {
            return wrapper?.run {
                // Null or empty JSON makes toCountryInfo return null before Gson is used.
                if (countryInfoJson.isNullOrEmpty()) return null
                try {
                    (gson ?: Gson()).fromJson<CountryInfo>(
                        countryInfoJson,
                        object : TypeToken<CountryInfo>() {}.type
                    )
                } catch (_: Throwable) {
                    null
                }
            }
        }

        fun toCountryInfos(
            wrappers: List<CountryInfoWrapper>?,
            gson: Gson? = null
        ): List<CountryInfo> {
            if (wrappers.isNullOrEmpty()) return arrayListOf()
            return try {
                val gson = gson ?: Gson()
                // Wrappers whose JSON is empty or fails to parse are dropped, and the remaining
                // ones are still returned.
                wrappers.mapNotNullTo(arrayListOf()) { wrapper ->
                    toCountryInfo(wrapper, gson)
                }
            } catch (_: Throwable) {
                arrayListOf()
            }
        }
    }
}
