// Stands in for the backend's address base: a dozen named places in the first city (Catalog.cities[0]),
// two in the second and one in the third (for trips between the cities), found by text (search) and by point (nearest,
// the reverse geocoding under a map pin).
package server

/** A named place, with the field names of the app's RoutePointResponse. */
class Address(
    val id: Int, val name: String, val address: String, val latitude: Double, val longitude: Double,
    private val city: City = Catalog.cities.first()
) {
    val cityId = city.id
    val cityName = city.name
    val placeId = city.placeId
    val type = "House"
    val kind = 2
}

object Addresses {
    val all = listOf(
        Address(1, "Central Station", "1 Station Square", 59.9300, 30.3600),
        Address(2, "City Hall", "12 Market Street", 59.9390, 30.3150),
        Address(3, "North Port Terminal", "3 Harbour Road", 59.9510, 30.2800),
        Address(4, "Riverside Park", "20 River Embankment", 59.9450, 30.3400),
        Address(5, "Old Town Museum", "7 Castle Lane", 59.9340, 30.3250),
        Address(6, "Airport Departures", "1 Airport Way", 59.8000, 30.2650),
        Address(7, "University Library", "5 College Avenue", 59.9410, 30.2990),
        Address(8, "Green Market", "44 Garden Street", 59.9260, 30.3480),
        Address(9, "Harbour Hotel", "9 Harbour Road", 59.9480, 30.2850),
        Address(10, "Children's Hospital", "18 Linden Street", 59.9200, 30.3300),
        Address(11, "Sports Arena", "2 Stadium Drive", 59.9720, 30.2200),
        Address(12, "Lighthouse Mall", "60 Beacon Avenue", 59.9150, 30.3700),
        Address(13, "Southbay Seafront", "1 Promenade", 45.0420, 38.9830, Catalog.cities[1]),
        Address(14, "Southbay Market", "15 Vine Street", 45.0350, 38.9750, Catalog.cities[1]),
        Address(15, "Eastfield Bus Station", "2 Steppe Avenue", 43.2400, 76.8900, Catalog.cities[2])
    )

    /** Places whose name or address holds every word of the text (case ignored); none for a blank text. */
    fun search(text: String?): List<Address> {
        val words = text.orEmpty().lowercase().split(' ', ',').filter { it.isNotBlank() }
        if (words.isEmpty()) return emptyList()
        return all.filter { a -> words.all { a.name.lowercase().contains(it) || a.address.lowercase().contains(it) } }
    }

    /** Within half a degree of the city's centre: the area the addresses cover. */
    fun served(lat: Double, lon: Double): Boolean =
        Catalog.cities.first().let { Math.abs(it.latitude - lat) <= 0.5 && Math.abs(it.longitude - lon) <= 0.5 }

    /** The place nearest the point (plain squared degrees, enough inside one city). */
    fun nearest(lat: Double, lon: Double): Address =
        all.minBy { (it.latitude - lat) * (it.latitude - lat) + (it.longitude - lon) * (it.longitude - lon) }
}
