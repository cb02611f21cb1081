// Stands in for the backend's trips: an order becomes a trip (status ENTERED, see
// struct/status/Status.java for the codes) that is pushed to the rider's WebSocket, and the trip
// list.
package server

import com.google.gson.JsonElement

/** A trip, with the field names of the app's Status. */
class Trip(
    val id: Long,
    val phone: String,
    /** The base (the city's service) the trip was ordered in. */
    val baseId: Int,
    val route: JsonElement?,
    val tariffIds: JsonElement?,
    val paymentMethodId: Int?,
    val comment: String?
) {
    val createTimestamp: Long = System.currentTimeMillis() / 1000
    @Volatile var statusCode: String = "ENTERED"
    @Volatile var statusText: String = "Looking for a car"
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
        )
        backend.trips[trip.id] = trip
        backend.sockets.pushTrips(account.phone)
        mapOf("success" to true, "id" to trip.id)
    }
    "makeOrder"(order)
    "placeOrder"(order)
    "getTrips" { mapOf("success" to true, "statuses" to backend.tripsOf(account().phone)) }
}
