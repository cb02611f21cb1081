// Stands in for the backend's start-up members: the app config (languages), the countries with
// their cities, the phone-country list, the city at a point, the install reports and the ticket
// types.
package server

class City(
    val id: Int, val name: String, val countryId: Int, val placeId: Int,
    val latitude: Double, val longitude: Double, val code: String, val timeZone: String
)

class Country(val id: Int, val code: String, val name: String, val mcc: String, val currencyCode: String, val cities: List<City>)

object Catalog {
    val cities = listOf(
        City(1, "Northport", 1, 101, 59.93, 30.33, "NPT", "Europe/Moscow"),
        City(2, "Southbay", 1, 102, 45.04, 38.98, "SBY", "Europe/Moscow"),
        City(3, "Eastfield", 2, 201, 43.24, 76.89, "EFD", "Asia/Almaty")
    )
    val countries = listOf(
        Country(1, "RU", "Northland", "250", "RUB", cities.filter { it.countryId == 1 }),
        Country(2, "KZ", "Eastland", "401", "KZT", cities.filter { it.countryId == 2 })
    )
    private val languages = listOf(
        mapOf("token" to "en", "languageCode" to "en", "name" to "English"),
        mapOf("token" to "ru", "languageCode" to "ru", "name" to "Русский")
    )

    /** The app config in the request's language (its `lang`), English when the server has not that one. */
    fun settings(lang: String?) = mapOf(
        "languages" to languages,
        "currentLanguage" to (languages.firstOrNull { it["languageCode"] == lang } ?: languages.first()),
        "appConfig" to mapOf("accuracy" to 100.0, "distance" to 50.0, "radius" to 1.0),
        "timeFormat" to "HH:mm"
    )

    val ticketTypes = listOf(
        mapOf("id" to "1", "key" to "trip", "value" to "A trip"),
        mapOf("id" to "2", "key" to "payment", "value" to "Payment"),
        mapOf("id" to "3", "key" to "app", "value" to "The app"),
        // the app knows this one by its key: a call about a trip (call buttons, the push during an active trip)
        mapOf("id" to "6", "key" to "6", "value" to "A call about a trip")
    )

    fun city(id: Int?): City? = cities.firstOrNull { it.id == id }

    /** The city by place id, else the one nearest the point. */
    fun cityAt(placeId: Int?, latitude: Double?, longitude: Double?): City? =
        cities.firstOrNull { it.placeId == placeId }
            ?: if (latitude == null || longitude == null) null
            else cities.minByOrNull { (it.latitude - latitude) * (it.latitude - latitude) + (it.longitude - longitude) * (it.longitude - longitude) }
}

fun startMembers() = members {
    "getAppConfig" { Catalog.settings(lang) }
    "getCountries" { Catalog.countries }
    "getCountriesInfo" { Catalog.countries.map { mapOf("code" to it.code, "name" to it.name, "mcc" to it.mcc) } }
    "findCityByPoint" {
        Catalog.cityAt(long("placeId")?.toInt(), double("latitude"), double("longitude")) ?: throw Refused(404, "No city there")
    }
    "reportInstallEvent" { null }
    "sendInstallReferrer" { null }
    // The support ticket types (TicketsInteractor), as KeyValue.
    "getKeyValues" { Catalog.ticketTypes }
}
