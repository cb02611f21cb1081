// Stands in for the backend's trip follow-up members: cancelling a trip (it becomes CLOSED_CANCEL,
// or the status asked for, and the rider's WebSocket gets the trip list), the cancel reasons, the
// trip on the map and one trip's (or booked joint trip's) history entry.
package server

import com.google.gson.JsonArray

private const val CLOSED_CANCEL = "CLOSED_CANCEL"

/** Why a rider cancels: KeyValue fields. */
private val cancelReasons = listOf(
    mapOf("id" to "1", "key" to "long_wait", "value" to "Waiting too long"),
    mapOf("id" to "2", "key" to "changed_plans", "value" to "My plans changed"),
    mapOf("id" to "3", "key" to "wrong_address", "value" to "Wrong address"),
    mapOf("id" to "4", "key" to "other", "value" to "Other")
)

fun cancelMembers() = members {
    val cancel: Member = cancel@{
        val account = account()
        val trip = backend.tripOf(account, long("tripId"))
        if (trip.statusCode.startsWith("CLOSED")) return@cancel mapOf("success" to false, "message" to "The trip is already over")
        trip.statusCode = string("statusCode") ?: CLOSED_CANCEL
        trip.services = null
        trip.statusText = string("value", obj("reason")) ?: "Cancelled"
        backend.sockets.pushTrips(account.phone)
        mapOf("success" to true, "message" to "The trip is cancelled")
    }
    "cancelTrip"(cancel)
    "cancelTripWithReason"(cancel)
    "getCancelReasons" {
        backend.tripOf(account(), long("tripId"))
        mapOf("success" to true, "reasons" to cancelReasons)
    }
    "getTrackOrder" {
        val trip = backend.tripOf(account(), long("tripId"))
        val points = (trip.route?.takeIf { it.isJsonArray }?.asJsonArray ?: JsonArray()).filter { it.isJsonObject }.map {
            mapOf("latitude" to double("latitude", it.asJsonObject), "longitude" to double("longitude", it.asJsonObject))
        }
        // The car, once a driver is assigned (TripStates.kt).
        mapOf("orderId" to trip.id, "points" to points, "latitude" to trip.car?.first, "longitude" to trip.car?.second)
    }
    "getTripHistory" {
        // a joint trip the rider booked comes as one of their joint trips
        val phone = account().phone
        backend.jointTrips.values.firstOrNull { it.id == long("tripId") && it.bookings.containsKey(phone) }
            ?.let { mapOf("success" to true, "jointTrips" to listOf(it.short(phone))) }
            ?: mapOf("success" to true, "statuses" to listOf(backend.tripOf(account(), long("tripId"))))
    }
}
