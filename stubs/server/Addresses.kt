// Stands in for the backend's address book: a few made-up streets in the stand-in's cities
// (Catalog), as RoutePointResponse fields; reverse geocoding (OrderMembers) and text search
// (SearchMembers) both read it.
package server

import kotlin.math.cos
import kotlin.math.pow

/** An address: its name, city and place on the map. */
class Address(val id: Int, val name: String, val cityId: Int, val latitude: Double, val longitude: Double) {
    /** As the app's RoutePointResponse (type Address). */
    fun point(): Map<String, Any?> {
        val city = Catalog.cities.first { it.id == cityId }
        return mapOf(
            "type" to "Address", "address" to name, "name" to name, "placeId" to id, "latitude" to latitude,
            "longitude" to longitude, "cityId" to cityId, "cityName" to city.name
        )
    }
}

object Addresses {
    val list = listOf(
        Address(1, "1 Harbour Street", 1, 59.934, 30.335),
        Address(2, "14 Station Road", 1, 59.928, 30.361),
        Address(3, "7 Park Avenue", 1, 59.945, 30.310),
        Address(4, "22 Mill Lane", 1, 59.915, 30.300),
        Address(5, "3 Market Square", 2, 45.040, 38.976),
        Address(6, "9 River Embankment", 2, 45.030, 38.990),
        Address(7, "5 Orchard Road", 3, 43.238, 76.889),
        Address(8, "18 Mountain View", 3, 43.250, 76.910)
    )

    /** The address nearest to the point (equirectangular distance; the list is small and local). */
    fun nearest(lat: Double, lon: Double): Address = list.minBy {
        (it.latitude - lat).pow(2) + ((it.longitude - lon) * cos(Math.toRadians(lat))).pow(2)
    }
}
