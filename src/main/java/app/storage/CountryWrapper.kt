/*
 * Converts Country objects to and from rows that hold a numeric key and the country serialized as
 * Gson JSON. The list helpers delegate to the single-item functions and reuse one Gson. Every
 * function catches exceptions: a single item gives null and a batch gives an empty list.
 */
package app.storage

import com.google.gson.Gson
import com.priravik.priravik.struct.Country
import network.ApiCall

data class CountryWrapper(
    var id: Int = 0,

    val countryJson:String? = null
){

    companion object{

        fun wrapCountries(countries:List<Country>?):List<CountryWrapper> = runCatching {
            val gson: Gson = Gson()

            arrayListOf<CountryWrapper>().apply {
                // The index also counts skipped entries, so for countries with ids 5, null and 7
                // the wrappers get ids 0 and 2.
                countries?.forEachIndexed { index, country ->
                    wrapCountry(index, country, gson)?.let { add(it) }
                }
            }
        }.getOrElse { arrayListOf() }

        // Countries without an id are skipped; the stored id is the position in the list.
        fun wrapCountry(key:Int, country: Country?, gson:Gson?):CountryWrapper? = runCatching {
            country?.id?.let {
                CountryWrapper(
                    id = key,
                    countryJson = (gson?: Gson()).toJson(country)
                )
            }
        }.getOrNull()


        fun unwrapCountry(wrapper: CountryWrapper?, gson: Gson?): Country? {
            val input = wrapper?.countryJson
            // Null or empty JSON returns null without calling Gson, and malformed JSON also ends
            // as null through runCatching.
            if(input==null || input.isEmpty())
            {
                return null
            }

            return runCatching {
               (gson?: Gson()).fromJson<Country>(input, object : ApiCall<Country>() {}.type)
            }.getOrNull()
        }

        fun unwrapCountries(wrapper: List<CountryWrapper>?,gson:Gson? = null):List<Country> {
            if(wrapper.isNullOrEmpty()) return arrayListOf()

            return runCatching {
                wrapper.mapNotNull {
                    unwrapCountry(it, gson?: Gson())
                }
            }.getOrDefault(arrayListOf())
        }
    }
}
