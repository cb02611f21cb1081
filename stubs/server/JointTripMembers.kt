// Stands in for the backend's joint (intercity) trips: a timetable between the catalog's cities
// (two departures a day, four seats each, one driver), searching and counting it, a trip's details,
// and booking and leaving seats; a trip to another country books only with the rider's full name.
// A rider's booked trip is pushed to their WebSocket ("SharedIntercityOrder_Changed") and listed
// with their trips; its rider may call the driver (logTripContact) and write to support about it.
package server

import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

private val departureHours = listOf(9, 17)
private const val SEATS = 4
private val dateFormat = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
private val timeFormat = DateTimeFormatter.ofPattern("dd.MM HH:mm")
/** The timetable's driver; the stand-in serves his photo (StandInServer, "photos"). */
const val JOINT_TRIP_DRIVER = "Pavel"

/** One departure of the timetable. */
class JointTrip(val id: Long, val from: City, val to: City, val departure: LocalDateTime) {
    /** Booked seats by phone. */
    val bookings = ConcurrentHashMap<String, Int>()
    val createTimestamp: Long = System.currentTimeMillis() / 1000
    /** The riders' calls to the driver: phone and call method. */
    val calls = CopyOnWriteArrayList<Pair<String, String>>()

    fun freeSeats(): Int = SEATS - bookings.values.sum()

    fun route(): String = "${from.name} - ${to.name}"

    fun title(): String = "${route()}, ${departure.format(timeFormat)}"

    /** A trip across a border carries the rider under their full name: whether this rider has yet to give it. */
    fun namesNeeded(account: Account?): Boolean =
        from.countryId != to.countryId && (account == null || account.name.isEmpty() || account.surname.isEmpty())

    /** As the app's JointTripInfo, for this rider (null: not signed in); the photo's address starts with [baseUrl]. */
    fun info(account: Account?, baseUrl: String): Map<String, Any?> {
        val booked = bookings[account?.phone] ?: 0
        val departed = departure.isBefore(LocalDateTime.now())
        val photo = "${baseUrl}photos/$JOINT_TRIP_DRIVER.png"
        return mapOf(
            "id" to id, "booked" to (booked > 0), "canBook" to (!departed && booked == 0 && freeSeats() > 0),
            "cancelAvailable" to (!departed && booked > 0), "freeSeats" to freeSeats(), "passengersCount" to SEATS - freeSeats(),
            "isFull" to (freeSeats() == 0), "isReserved" to (booked > 0), "clientInfo" to mapOf("bookedSeats" to booked),
            // a booked rider may call the driver until departure and write to support; the driver has no chat
            "callAvailable" to (!departed && booked > 0), "chatAvailable" to false, "feedbackAvailable" to (booked > 0),
            "carDescription" to "Minivan", "driver" to mapOf("name" to JOINT_TRIP_DRIVER, "photo" to mapOf("url" to photo, "fullUrl" to photo),
                "rating" to mapOf("value" to 4.9), "auto" to mapOf("plate" to mapOf("number" to "B${id % 1000}OK"))),
            "priceDetails" to mapOf("price" to "${20 * (1 + (from.id + to.id) % 3)}", "comment" to "A seat, one bag included"),
            "details" to mapOf("title" to "Boarding", "text" to "At ${from.name} bus station, 15 minutes before departure"),
            "route" to mapOf("title" to title(), "points" to listOf(from, to).map {
                mapOf("address" to it.name, "latitude" to it.latitude, "longitude" to it.longitude)
            }, "geometry" to listOf(from, to).map { mapOf("lat" to it.latitude, "lon" to it.longitude) }),
            "requiredFields" to if (!namesNeeded(account)) emptyList() else listOf(
                mapOf("type" to "NAME", "title" to "Your name", "value" to account?.name, "requirement" to "strict"),
                mapOf("type" to "SURNAME", "title" to "Your surname", "value" to account?.surname, "requirement" to "strict")
            )
        )
    }

    /** The rider calls the driver through the server, which connects them; logged. */
    fun call(phone: String, contact: String, method: String): Map<String, Any?> {
        if (contact != "driver" || departure.isBefore(LocalDateTime.now())) return mapOf("success" to false, "message" to "There is no driver to call")
        calls.add(phone to method)
        return mapOf("success" to true, "message" to "Connecting you with $JOINT_TRIP_DRIVER, your driver")
    }

    /** As the app's ShortJointTrip (the trips list). */
    fun short(phone: String): Map<String, Any?> = mapOf(
        "id" to id, "createTimestamp" to createTimestamp, "active" to ((bookings[phone] ?: 0) > 0 && departure.isAfter(LocalDateTime.now())),
        "title" to title(), "description" to "${bookings[phone] ?: 0} seat(s) booked",
        "points" to listOf(from, to).map { mapOf("address" to it.name, "latitude" to it.latitude, "longitude" to it.longitude) }
    )
}

/** The departures from one city to another on a day, made on first asking, each with its own id. */
fun Backend.departures(from: City, to: City, day: LocalDate): List<JointTrip> = departureHours.map { hour ->
    jointTrips.getOrPut("${from.id}-${to.id}-$day-$hour") { JointTrip(nextId(), from, to, day.atTime(hour, 0)) }
}

fun Backend.jointTrip(id: Long?): JointTrip = jointTrips.values.firstOrNull { it.id == id } ?: throw Refused(404, "No such joint trip")

/** The joint trip by id when this rider has seats on it, else null. */
fun Backend.bookedJointTrip(account: Account, id: Long?): JointTrip? =
    jointTrips.values.firstOrNull { it.id == id && it.bookings.containsKey(account.phone) }

/** The rider's booked joint trips, as the trips list shows them. */
fun Backend.jointTripsOf(phone: String): List<Map<String, Any?>> =
    jointTrips.values.filter { it.bookings.containsKey(phone) }.sortedBy { it.id }.map { it.short(phone) }

fun jointTripMembers() = members {
    /** The departures between the cities nearest the two points in the day from the given time (default now). */
    val search: Call.() -> List<JointTrip> = {
        val from = obj("from")?.let { Catalog.cityAt(null, double("latitude", it), double("longitude", it)) }
        val to = obj("to")?.let { Catalog.cityAt(null, double("latitude", it), double("longitude", it)) }
        val at = string("date")?.let { LocalDateTime.parse(it, dateFormat) } ?: LocalDateTime.now()
        if (from == null || to == null) throw Refused(400, "Choose where from and where to")
        if (from.id == to.id) emptyList()
        else (backend.departures(from, to, at.toLocalDate()) + backend.departures(from, to, at.toLocalDate().plusDays(1)))
            .filter { !it.departure.isBefore(at) && it.departure.isBefore(at.plusDays(1)) && it.freeSeats() > 0 }
    }
    "searchJointTrips" {
        mapOf("trips" to search().map { mapOf("id" to it.id, "title" to it.route(), "departure" to it.departure.format(timeFormat), "freeSeats" to it.freeSeats()) })
    }
    "countJointTrips" { mapOf("count" to search().size) }
    "getJointTripInfo" {
        backend.jointTrip(long("id")).info(runCatching { account() }.getOrNull(), backend.baseUrl)
    }
    "updateReservedSeats" {
        val account = account()
        val trip = backend.jointTrip(long("id"))
        val seats = long("reservedSeats")?.toInt() ?: 0
        val booked = trip.bookings[account.phone] ?: 0
        val refusal = when {
            trip.departure.isBefore(LocalDateTime.now()) -> "The trip has left"
            seats < 0 -> "Choose how many seats"
            seats == 0 && booked == 0 -> "You have no seats on this trip"
            seats > 0 && trip.namesNeeded(account) -> "Give your full name to book this trip"
            else -> null
        }
        if (refusal != null) return@invoke mapOf("success" to false, "message" to refusal)
        // Checked and taken under the trip's lock, so two riders can't take the last seat.
        val taken = synchronized(trip) {
            val free = seats - booked <= trip.freeSeats()
            when {
                !free -> Unit
                seats == 0 -> trip.bookings.remove(account.phone)
                else -> trip.bookings[account.phone] = seats
            }
            free
        }
        if (!taken) return@invoke mapOf("success" to false, "message" to "Only ${trip.freeSeats()} seat(s) left")
        val message = if (seats == 0) "Your booking is cancelled" else "$seats seat(s) booked on ${trip.title()}"
        backend.sockets.send(account.phone, "SharedIntercityOrder_Changed", null, trip.short(account.phone))
        mapOf("success" to true, "message" to message)
    }
}
