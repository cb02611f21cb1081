/*
 * Contract for fetching ticket types as key-value pairs, all tickets or one trip's tickets, and a
 * clear call.
 */
package app.interactor

import com.priravik.priravik.struct.KeyValue
import com.priravik.priravik.struct.Ticket

interface TicketsInteractor {

    suspend fun getTicketTypes(onlyFromCache: Boolean = false): List<KeyValue>

    fun clear()

    suspend fun getTicketsForTrip(tripId: Long?): List<Ticket>

    suspend fun getTickets(): List<Ticket>
}
