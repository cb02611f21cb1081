package app.storage

/**
 * insertCountries takes CountryInfoWrapper rows, and insertCountryInfos takes CountryWrapper rows.
 */
interface CountryDao {
    suspend fun insertCountries(countries: List<CountryInfoWrapper>): List<Long?>

    suspend fun insertCountryInfos(countries: List<CountryWrapper>): List<Long?>

    suspend fun getAll(): List<CountryInfoWrapper>?

    suspend fun getAllCountryItems(): List<CountryWrapper>?

    suspend fun clearAll(): Int

    suspend fun count(): Int
}
