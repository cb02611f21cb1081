// Stands in for the backend's meet points: the named spots (entrances, gates) of some places, sent
// with the address search as more route points of the same place, each with its meetPointName.
package server

object MeetPoints {
    private val names = mapOf(1 to listOf("Main entrance", "Taxi rank"), 6 to listOf("Gate 1", "Gate 4"))

    /** The meet points of the places, as route points of those places. */
    fun of(places: List<Address>): List<Map<String, Any>> = places.flatMap { a ->
        names[a.id].orEmpty().map {
            mapOf("id" to a.id, "name" to a.name, "address" to a.address, "latitude" to a.latitude, "longitude" to a.longitude,
                "cityId" to a.cityId, "placeId" to a.placeId, "type" to a.type, "kind" to a.kind, "meetPointName" to it)
        }
    }
}
