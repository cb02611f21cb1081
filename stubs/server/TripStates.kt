// Stands in for the backend's dispatch: a placed trip moves on one state per call of
// StandInServer.stepTrip (no clock), searching (ENTERED) -> driver assigned with car, plate, photo
// and a way to pay the driver (DRIVER_SET) -> driver waiting (DRIVER_WAIT) -> riding (DOING) -> finished (CLOSED), and each
// state is pushed to the rider's WebSocket as the trip list ("status"/"set").
package server

/** The states in order, with the line the rider reads ("#plate#" stands for the plate). */
private val states = listOf(
    "ENTERED" to "Looking for a car",
    "DRIVER_SET" to "The driver is on the way: #plate#",
    "DRIVER_WAIT" to "The driver is waiting for you: #plate#",
    "DOING" to "On the way",
    "CLOSED" to "The trip is over"
)

/** Drivers taken in turn: name, car, plate number. */
private val drivers = listOf(
    Triple("Ivan", "White sedan", "A123BC"),
    Triple("Maria", "Grey hatchback", "K456MO"),
    Triple("Omar", "Black estate", "E789TX")
)

/** The route's point as (latitude, longitude), the first or the last. */
private fun Trip.point(last: Boolean): Pair<Double, Double>? {
    val points = route?.takeIf { it.isJsonArray }?.asJsonArray?.filter { it.isJsonObject }?.map { it.asJsonObject } ?: return null
    val point = (if (last) points.lastOrNull() else points.firstOrNull()) ?: return null
    val latitude = point.get("latitude")?.asDouble ?: return null
    val longitude = point.get("longitude")?.asDouble ?: return null
    return latitude to longitude
}

/** Moves the trip to its next state and pushes it; a cancelled or finished trip can't move on. */
suspend fun Backend.stepTrip(id: Long): Trip {
    val trip = trips[id] ?: throw IllegalArgumentException("No trip $id")
    val at = states.indexOfFirst { it.first == trip.statusCode }
    check(at >= 0 && at < states.lastIndex) { "Trip $id is ${trip.statusCode}: it can't move on" }
    val (code, text) = states[at + 1]
    val pickup = trip.point(false)
    when (code) {
        "DRIVER_SET" -> {
            val (name, car, number) = drivers[(id % drivers.size).toInt()]
            trip.driverName = name
            trip.carInfo = car
            trip.plate = mapOf("number" to number)
            trip.driverPhoto = mapOf("url" to "${baseUrl}photos/$name.png")
            // The rider may pay the driver by a transfer to the driver's phone number, copied from the trip screen.
            val phone = "+7900100000${id % drivers.size}"
            trip.pay2Driver = mapOf("title" to "Pay the driver", "text" to "Pay $name by transfer",
                "payCommands" to listOf(mapOf("type" to "COPY", "value" to phone)))
            trip.arrivalMinutes = "5"
            // The car starts about a kilometre north of the pickup.
            trip.car = pickup?.let { it.first + 0.01 to it.second }
        }
        "DRIVER_WAIT" -> {
            trip.arrivalMinutes = null
            trip.car = pickup
        }
        "DOING" -> trip.car = pickup
        "CLOSED" -> {
            trip.car = trip.point(true)
            charge(trip)
        }
    }
    if (code == "DOING") trip.allowedChanges = null
    trip.chatEnabled = code in listOf("DRIVER_SET", "DRIVER_WAIT", "DOING")
    trip.callEnabled = trip.chatEnabled
    trip.canCallDriver = trip.chatEnabled
    trip.statusCode = code
    trip.services = null
    trip.isEditable = null
    trip.statusText = text
    sockets.pushTrips(trip.phone)
    return trip
}

/** The waiting driver asks the rider to confirm they are coming out, in [text]; pushed as the trip list. */
suspend fun Backend.driverAsksToConfirm(id: Long, text: String) {
    val trip = trips[id] ?: throw IllegalArgumentException("No trip $id")
    check(trip.statusCode == "DRIVER_WAIT") { "Trip $id is ${trip.statusCode}: no driver is waiting" }
    trip.confirmDriver = true
    trip.confirmDriverText = text
    sockets.pushTrips(trip.phone)
}
