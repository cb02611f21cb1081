// Stands in for the backend's support tickets: a rider's message opens a ticket (of one of the
// ticket types, optionally about a trip) or adds to one, support answers each message, and rating
// the answer closes the ticket.
package server

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

private fun message(text: String?, fromSupport: Boolean): Map<String, Any?> {
    val now = System.currentTimeMillis()
    return mapOf(
        "text" to text, "fromSupport" to fromSupport, "timestamp" to now / 1000,
        "date" to SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date(now))
    )
}

private fun Call.ticket(account: Account, id: Long?): MutableMap<String, Any?> =
    account.tickets.firstOrNull { it["id"] == id } ?: throw Refused(404, "No such ticket")

fun ticketMembers() = members {
    "getTickets" {
        val account = account()
        val tripId = long("tripId")
        mapOf("tickets" to account.tickets.filter { tripId == null || it["tripId"] == tripId })
    }
    "sendTicket" {
        val account = account()
        val request = obj("message")
        val text = string("message", request)
        if (text.isNullOrBlank()) return@invoke mapOf("success" to false, "message" to "Write a message")
        val ticket = long("ticketId", request)?.let { ticket(account, it) } ?: run {
            val type = Catalog.ticketTypes.firstOrNull { it["id"] == string("typeId", request) || it["key"] == string("typeId", request) }
                ?: return@invoke mapOf("success" to false, "message" to "Choose what it is about")
            val tripId = long("tripId", request)?.also { if (backend.bookedJointTrip(account, it) == null) backend.tripOf(account, it) }
            mutableMapOf<String, Any?>(
                "id" to backend.nextId(), "typeId" to string("typeId", request), "typeName" to type["value"],
                "state" to "open", "isClosed" to false, "tripId" to tripId
            ).also { account.tickets += it }
        }
        if (ticket["isClosed"] == true) return@invoke mapOf("success" to false, "message" to "This ticket is closed")
        val id = ticket["id"] as Long
        val messages = account.ticketMessages.getOrPut(id) { mutableListOf() }
        messages += message(text, false)
        messages += message("Thank you, we are looking into it.", true)
        ticket["state"] = "answered"
        mapOf("success" to true, "message" to "Message sent", "ticketId" to id)
    }
    "getTicketMessages" {
        val account = account()
        val ticket = ticket(account, long("ticketId"))
        val id = ticket["id"] as Long
        val closed = ticket["isClosed"] == true
        mapOf(
            "success" to true, "ticketId" to id, "messages" to account.ticketMessages[id].orEmpty(),
            "flags" to mapOf("canRating" to (ticket["state"] == "answered"), "canComment" to !closed),
            "footer" to mapOf("title" to if (closed) "Ticket closed" else "Support", "text" to if (closed) null else "Did this answer help?")
        )
    }
    "rateSupportTicket" {
        val account = account()
        val ticket = ticket(account, long("ticketId"))
        val rating = string("rating")
        when {
            ticket["state"] != "answered" -> mapOf("success" to false, "message" to "There is no answer to rate yet")
            rating != "good" && rating != "bad" -> mapOf("success" to false, "message" to "Unknown rating")
            else -> {
                ticket["rating"] = rating
                ticket["state"] = "closed"
                ticket["isClosed"] = true
                mapOf("success" to true, "message" to "Thank you for the rating")
            }
        }
    }
}
