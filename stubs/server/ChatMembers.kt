// Stands in for the backend's trip chat: the rider's messages, kept per trip, and the list of them.
package server

import java.time.LocalTime
import java.time.format.DateTimeFormatter

private val clock = DateTimeFormatter.ofPattern("HH:mm")

fun chatMembers() = members {
    "sendTripMessage" {
        val account = account()
        val trip = backend.tripOf(account, long("tripId"))
        val text = string("text")?.trim().orEmpty()
        if (text.isEmpty()) return@invoke mapOf("success" to false, "message" to "Write a message")
        // authorType 0: the rider's own message (MessageAdapter puts others' on the other side).
        val message = mapOf("text" to text, "name" to account.name, "date" to LocalTime.now().format(clock), "authorType" to 0, "unread" to 0)
        backend.messages.getOrPut(trip.id) { mutableListOf() }.let { synchronized(it) { it.add(message) } }
        // the rider's answer settles the waiting driver's request to confirm (TripStates.kt)
        if (trip.confirmDriver == true) {
            trip.confirmDriver = null
            backend.sockets.pushTrips(trip.phone)
        }
        mapOf("success" to true)
    }
    "getMessagesForOrder" {
        val trip = backend.tripOf(account(), long("tripId"))
        backend.messages[trip.id]?.let { synchronized(it) { it.toList() } }.orEmpty()
    }
}
