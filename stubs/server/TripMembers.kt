// Stands in for the backend's trips: an order becomes a trip (status ENTERED, see
// struct/status/Status.java for the codes) that is pushed to the rider's WebSocket, its destination
// goes to the rider's history, and the trip list.
package server

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject

/** A trip, with the field names of the app's Status. */
class Trip(
    val id: Long,
    val phone: String,
    /** The base (the city's service) the trip was ordered in. */
    val baseId: Int,
    @Volatile var route: JsonElement?,
    @Volatile var tariffIds: JsonElement?,
    @Volatile var paymentMethodId: Int?,
    @Volatile var comment: String?
) {
    /** The order the trip was made from: the same number. */
    val orderId: Long = id
    val createTimestamp: Long = System.currentTimeMillis() / 1000
    @Volatile var statusCode: String = "ENTERED"
    @Volatile var statusText: String = "Looking for a car"
    // The driver, once one is assigned (see TripStates.kt), and where the car is (getTrackOrder only).
    @Volatile var driverName: String? = null
    @Volatile var carInfo: String? = null
    @Volatile var plate: Map<String, String>? = null
    /** The driver's photo (Status.Photo fields: url), served by the stand-in (StandInServer, "photos"). */
    @Volatile var driverPhoto: Map<String, String>? = null
    /** Paying the driver directly (Pay2Driver fields), offered once a driver is assigned (TripStates.kt). */
    @Volatile var pay2Driver: Map<String, Any?>? = null
    @Volatile var arrivalMinutes: String? = null
    /** The rider may write to and call the driver: from the driver's assignment to the trip's end. */
    @Volatile var chatEnabled: Boolean? = null
    @Volatile var callEnabled: Boolean? = null
    /** Who the rider may call about the trip (from a support ticket): the company always, the driver as callEnabled. */
    @Volatile var canCallCompany: Boolean? = true
    @Volatile var canCallDriver: Boolean? = null
    /** The pickup time ordered in advance (the order's date, ms), null for now. */
    @Volatile var date: Long? = null
    /** The options chosen (Option fields) and the phone of another rider the trip is for, as ordered. */
    @Volatile var options: JsonElement? = null
    @Volatile var otherPhone: String? = null
    /** The services offered on the trip (ServicesDialog fields) while it searches: see offerServices. */
    @Volatile var services: List<Map<String, Any?>>? = null
    /** The rider may still change the price (Status.isEditable): while the car is searched for (TripStates.kt). */
    @Volatile var isEditable: Boolean? = true
    /** What the rider may still change (AllowedChangesResponse fields): the order until the ride starts (TripStates.kt). */
    @Volatile var allowedChanges: Map<String, Boolean>? = listOf("canChangePayment", "canChangeTime", "canChangeTariff", "canChangeOptions",
        "canChangeComment", "canChangeComments", "canChangeDestination", "canChangePoints", "routeEditable").associateWith { true }
    /** The waiting driver asks the rider to confirm they are coming out (see TripStates.kt), with the driver's words. */
    @Volatile var confirmDriver: Boolean? = null
    @Volatile var confirmDriverText: String? = null
    /** What is still owed for the finished trip (PaymentMembers.charge). */
    @Transient @Volatile var owed: Long = 0
    @Transient @Volatile var car: Pair<Double, Double>? = null
}

/** The services of a searching trip: speeding the search up, and the extras (the tariffs' options, ticked as the trip has them). */
fun Trip.offerServices() {
    val chosen = options?.takeIf { it.isJsonArray }?.asJsonArray?.mapNotNull { it.takeIf { it.isJsonObject }?.asJsonObject?.get("id")?.asInt }.orEmpty()
    services = listOf(
        mapOf("code" to "SPEED_UP_SEARCH", "title" to "Speed up", "description" to "Offer more to find a car sooner"),
        mapOf("code" to "EXTRAS", "title" to "Extras", "text" to "Add to the ride",
            "options" to tariffOptions.map { if (it["id"] in chosen) it + ("value" to "1") else it })
    )
}

fun tripMembers() = members {
    val order: Member = order@{
        val account = account()
        val params = obj("params", obj("order"))
        val route = params?.get("route")
        if (route == null || !route.isJsonArray || route.asJsonArray.size() == 0) {
            return@order mapOf("success" to false, "message" to "Choose where to go from", "error" to mapOf("text" to "NoRoute"))
        }
        val paymentMethodId = long("paymentMethodId", params)
        if (paymentMethodId != null && account.paymentMethods.none { (it["id"] as Int).toLong() == paymentMethodId }) {
            return@order mapOf("success" to false, "message" to "This payment method is not yours", "error" to mapOf("text" to "NoPaymentMethod"))
        }
        val trip = Trip(
            backend.nextId(), account.phone, account.cityId, route, params.get("tariffIds"),
            long("paymentMethodId", params)?.toInt(), string("comment", params)
        ).also { it.date = long("date", params); it.options = params.get("options"); it.otherPhone = string("phone", params) }
        trip.offerServices()
        // the price the rider set, else the calculated one, which speed-ups raise
        backend.tripExtras[trip.id] = TripExtra(double("price", params) ?: tariffOf(trip.tariffIds).price(km(route)).toDouble())
        backend.trips[trip.id] = trip
        // the destination goes to the top of the rider's history
        val destination = route.asJsonArray.last().asJsonObject
        synchronized(account.favorites) {
            account.history.removeAll { it["name"] == destination["name"] }
            account.history.add(0, JsonObject().apply {
                addProperty("id", backend.nextId()); add("name", destination["name"]); addProperty("type", 1); addProperty("k", 2)
                add("route", JsonArray().apply { add(destination) })
            })
        }
        backend.sockets.pushTrips(account.phone)
        mapOf("success" to true, "id" to trip.id)
    }
    "makeOrder"(order)
    "placeOrder"(order)
    "getTrips" {
        val phone = account().phone
        mapOf("success" to true, "statuses" to backend.tripsOf(phone), "jointTrips" to backend.jointTripsOf(phone))
    }
}
