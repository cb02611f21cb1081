// Stands in for the backend's members around a live trip: the cancel penalty (once a driver is
// assigned) and its confirmation, the contacts to call and the call log, the review of a finished
// trip (and whether it can be reviewed), auction offers (made by drivers, accepted or declined by the rider), speed-up
// (raising the price while searching), a longer search (wait time added, the search gone on after no car was found),
// the services set on a trip, the rider's confirmation that the ride is over, the receipt by e-mail and the driver's
// chat answers.
package server

import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.util.concurrent.CopyOnWriteArrayList

private const val FEE_CODE = "cancel_with_fee"
private const val KEEP_CODE = "keep_trip"
private const val FEE = 100.0
private const val SPEED_UP_STEP = 50.0
/** Minutes a search goes on when the rider lets it (repeatTrip). */
private const val WAIT_STEP = 5
/** The step of a price the rider sets by hand (speed-up, the trip's price sheet). */
internal const val PRICE_STEP = 10.0

/** What the server keeps about a trip beside its status: offers, price, fee, review, calls, receipts. */
class TripExtra(price: Double) {
    /** Open auction offers (AuctionOffer fields: id, tripId, timestamp) with the driver of each. */
    val offers = CopyOnWriteArrayList<Pair<Map<String, Any?>, String>>()
    /** The trip's calculated price at the order, raised by speed-ups. */
    @Volatile var price: Double = price
    /** Minutes the rider let the search go on longer; whether the search ran out with no car (noCarFound). */
    @Volatile var waitMinutes = 0
    @Volatile var searchRanOut = false
    /** The trip's events the app reported (selectType), oldest first. */
    val events = CopyOnWriteArrayList<String>()
    @Volatile var feeAccepted = false
    @Volatile var review: Map<String, Any?>? = null
    val calls = CopyOnWriteArrayList<Pair<String, String>>()
    val receipts = CopyOnWriteArrayList<String>()
}

/** What the server keeps about the trip; every trip has it from its order (TripMembers). */
fun Backend.extra(tripId: Long): TripExtra = tripExtras.getValue(tripId)

internal fun Trip.searching() = statusCode == "ENTERED"
fun Trip.over() = statusCode.startsWith("CLOSED")

/** The search ran out with no car: the dispatch (not the rider) cancels the trip, and the rider may let it go on. */
suspend fun Backend.noCarFound(tripId: Long) {
    val trip = trips[tripId] ?: throw IllegalArgumentException("No trip $tripId")
    check(trip.searching()) { "Trip $tripId is ${trip.statusCode}: it is not searching" }
    extra(trip.id).searchRanOut = true
    trip.statusCode = "CLOSED_CANCEL"
    trip.services = null
    trip.statusText = "No car was found"
    sockets.pushTrips(trip.phone)
}

/** The search goes on [minutes] longer: a trip still searching, or one whose search ran out with no car. */
private suspend fun Backend.searchLonger(trip: Trip, minutes: Int): Map<String, Any?> {
    val extra = extra(trip.id)
    if (!trip.searching() && !(extra.searchRanOut && trip.statusCode == "CLOSED_CANCEL")) {
        return mapOf("success" to false, "message" to "The trip is no longer searching")
    }
    extra.waitMinutes += minutes
    if (!trip.searching()) {
        extra.searchRanOut = false
        trip.statusCode = "ENTERED"
        trip.statusText = "Looking for a car"
        trip.offerServices()
        sockets.pushTrips(trip.phone)
    }
    return mapOf("success" to true, "message" to "We keep looking for $minutes more minutes")
}

/** A driver offers to take the searching trip; the offer is pushed to the rider ("offer"/"add"). */
suspend fun Backend.offer(tripId: Long, driver: String): Map<String, Any?> {
    val trip = trips[tripId] ?: throw IllegalArgumentException("No trip $tripId")
    val offer = mapOf("id" to newToken(), "tripId" to trip.id, "timestamp" to System.currentTimeMillis() / 1000)
    extra(trip.id).offers.add(offer to driver)
    sockets.send(trip.phone, "offer", "add", offer)
    return offer
}

/** The driver writes in the trip's chat (authorType 1: not the rider). */
fun Backend.driverSays(tripId: Long, text: String) {
    val message = mapOf("text" to text, "name" to "Driver", "date" to LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm")), "authorType" to 1, "unread" to 1)
    messages.getOrPut(tripId) { mutableListOf() }.let { synchronized(it) { it.add(message) } }
}

fun tripExtraMembers() = members {
    "getCancelPenaltyInfo" {
        val trip = backend.tripOf(account(), long("id"))
        // Searching costs nothing to cancel: no buttons, the app shows the reasons.
        if (trip.searching() || trip.over()) return@invoke emptyMap<String, Any?>()
        mapOf(
            "title" to "Cancel the trip?",
            "firstText" to "The driver is already on the way.",
            "secondText" to "Cancelling now costs <b>${FEE.toInt()}</b>.",
            "thirdText" to "The fee is charged to the trip's payment method.",
            "buttons" to listOf(
                mapOf("code" to FEE_CODE, "text" to "Cancel and pay ${FEE.toInt()}", "cancel" to true),
                mapOf("code" to KEEP_CODE, "text" to "Keep the trip", "cancel" to false)
            )
        )
    }
    "verifyTripCode" {
        val trip = backend.tripOf(account(), long("id"))
        when (string("code")) {
            FEE_CODE -> {
                if (trip.over()) return@invoke mapOf("success" to false, "message" to "The trip is already over")
                backend.extra(trip.id).feeAccepted = true
                mapOf("success" to true, "message" to "The cancellation fee is accepted")
            }
            KEEP_CODE -> mapOf("success" to true, "message" to "The trip goes on")
            else -> mapOf("success" to false, "message" to "Unknown choice")
        }
    }
    "getCallTypes" {
        val trip = backend.tripOf(account(), long("tripId"))
        val contacts = mutableListOf<Map<String, Any?>>()
        if (!trip.searching() && !trip.over()) {
            contacts.add(mapOf("id" to "driver", "name" to "Driver", "contact" to "driver",
                "methods" to listOf(mapOf("type" to "call", "number" to "+70000000001", "isDirect" to false,
                    "message" to "We will connect you with the driver; your number stays hidden"))))
        }
        contacts.add(mapOf("id" to "feedback", "name" to "Support", "contact" to "feedback",
            "methods" to listOf(mapOf("type" to "call", "number" to "+70000000000", "isDirect" to true))))
        mapOf("success" to true, "contacts" to contacts)
    }
    "logTripContact" {
        backend.bookedJointTrip(account(), long("tripId"))?.let { return@invoke it.call(account().phone, string("contactType").orEmpty(), string("callType").orEmpty()) }
        val trip = backend.tripOf(account(), long("tripId"))
        val contact = string("contactType").orEmpty()
        val method = string("callType").orEmpty()
        if (contact == "driver" && (trip.searching() || trip.over())) {
            return@invoke mapOf("success" to false, "message" to "There is no driver to call")
        }
        backend.extra(trip.id).calls.add(contact to method)
        mapOf("success" to true, "message" to if (contact == "driver") "Connecting you with the driver" else "Connecting you with support")
    }
    val review: Member = review@{
        val trip = backend.tripOf(account(), long("tripId"))
        if (!trip.over()) return@review mapOf("success" to false, "message" to "The trip is not over yet")
        val extra = backend.extra(trip.id)
        if (extra.review != null) return@review mapOf("success" to false, "message" to "The trip is already reviewed")
        extra.review = mapOf("like" to (string("like") == "true"), "keys" to args.get("keys"), "comment" to string("comment"))
        mapOf("success" to true, "message" to "Thank you for the review")
    }
    "submitTripRating"(review)
    // Whether the trip can be reviewed: over and not reviewed yet.
    "rateTrip" {
        val trip = backend.tripOf(account(), long("tripId"))
        when {
            !trip.over() -> mapOf("success" to false, "message" to "The trip is not over yet")
            backend.extra(trip.id).review != null -> mapOf("success" to false, "message" to "The trip is already reviewed")
            else -> mapOf("success" to true)
        }
    }
    "updateTripValue" {
        val trip = backend.tripOf(account(), long("id"))
        if (string("type") != "waitTime") return@invoke mapOf("success" to false, "message" to "This can't be changed")
        val minutes = long("value")?.toInt()?.takeIf { it > 0 } ?: return@invoke mapOf("success" to false, "message" to "Choose how long to wait")
        backend.searchLonger(trip, minutes)
    }
    "repeatTrip" { backend.searchLonger(backend.tripOf(account(), long("tripId")), WAIT_STEP) }
    // The services (options) the rider set on a trip that is not over: the trip takes them, the rider's screen hears it.
    "setTripServices" {
        val account = account()
        val trip = backend.tripOf(account, long("tripId"))
        if (trip.over()) return@invoke mapOf("success" to false, "message" to "The trip is already over")
        trip.options = args.get("services")?.takeIf { it.isJsonArray } ?: return@invoke mapOf("success" to false, "message" to "Choose the services")
        if (trip.searching()) trip.offerServices()
        backend.sockets.pushTrips(account.phone)
        mapOf("success" to true, "message" to "The services are set")
    }
    // The rider confirms the ride is over.
    "completeTrip" {
        val trip = backend.tripOf(account(), long("tripId"))
        if (trip.statusCode != "DOING") return@invoke mapOf("success" to false, "message" to "The ride has not started")
        backend.stepTrip(trip.id)
        mapOf("success" to true, "message" to "The trip is over")
    }
    // An event of the trip the app reports.
    "selectType" {
        val trip = backend.tripOf(account(), long("tripId"))
        backend.extra(trip.id).events.add(string("type") ?: throw Refused(400, "No event"))
        null
    }
    "acceptOffer" {
        val account = account()
        val trip = backend.tripOf(account, long("tripId"))
        val extra = backend.extra(trip.id)
        val offer = extra.offers.firstOrNull { it.first["id"] == string("offerId") }
            ?: return@invoke mapOf("success" to false, "message" to "The offer is no longer valid")
        if (!trip.searching()) return@invoke mapOf("success" to false, "message" to "The trip already has a driver")
        extra.offers.clear()
        trip.statusCode = "DRIVER_SET"
        trip.services = null
        trip.statusText = "${offer.second} is on the way"
        backend.sockets.pushTrips(account.phone)
        mapOf("success" to true, "message" to "${offer.second} takes your trip")
    }
    "declineOffer" {
        val account = account()
        val trip = backend.tripOf(account, long("tripId"))
        val removed = backend.extra(trip.id).offers.removeIf { it.first["id"] == string("offerId") }
        if (!removed) return@invoke mapOf("success" to false, "message" to "The offer is no longer valid")
        backend.sockets.send(account.phone, "offer", "del", mapOf("id" to string("offerId")))
        mapOf("success" to true)
    }
    "speedUpTrip" {
        val trip = backend.tripOf(account(), long("id"))
        if (!trip.searching()) throw Refused(409, "Only a trip that is still searching can be sped up")
        val price = backend.extra(trip.id).price
        mapOf(
            "modeFlag" to true, "minMaxFlag" to true, "basePrice" to price,
            "automatic" to mapOf("price" to SPEED_UP_STEP),
            "manually" to mapOf("index" to 0, "step" to PRICE_STEP, "min" to price + PRICE_STEP, "max" to price * 2)
        )
    }
    "updateTripPrice" {
        val account = account()
        val trip = backend.tripOf(account, long("tripId"))
        val extra = backend.extra(trip.id)
        val price = double("price") ?: return@invoke mapOf("success" to false, "message" to "Choose a price")
        if (!trip.searching()) return@invoke mapOf("success" to false, "message" to "The trip already has a driver")
        if (price <= extra.price) return@invoke mapOf("success" to false, "message" to "The new price must be higher")
        extra.price = price
        backend.sockets.pushTrips(account.phone)
        mapOf("success" to true, "message" to "The price is now ${price.toInt()}")
    }
    "sendReceiptEmail" {
        val trip = backend.tripOf(account(), long("tripId"))
        val email = string("email").orEmpty().trim()
        when {
            !trip.over() -> mapOf("success" to false, "errorMessage" to "The receipt comes once the trip is over")
            !Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(email) -> mapOf("success" to false, "errorMessage" to "Check the e-mail address")
            else -> {
                backend.extra(trip.id).receipts.add(email)
                mapOf("success" to true, "message" to "The receipt is sent to $email", "positive" to true)
            }
        }
    }
}
