/*
 * Declares suspending storage calls for country rows and country-info rows, each kind with its own
 * insert, read and delete; reads may return null and deletes return an Int.
 */
package app.storage

/**
 * insertCountriesInfo takes CountryInfoWrapper rows, and insertCountries takes CountryWrapper rows.
 */
interface CountryDao {
    suspend fun insertCountriesInfo(countriesInfo: List<CountryInfoWrapper>): List<Long?>

    suspend fun insertCountries(countries: List<CountryWrapper>): List<Long?>

    suspend fun getCountriesInfo(): List<CountryInfoWrapper>?

    suspend fun getCountries(): List<CountryWrapper>?

    suspend fun deleteCountries(): Int

    suspend fun deleteCountriesInfo(): Int
}
