/*
 * Declares suspending calls to send a support ticket, read a ticket's messages and rate a ticket;
 * every result is nullable, so callers must handle null.
 */
package app.interactor

import app.model.NewTicketRequest
import com.priravik.priravik.struct.SendTicketResponse
import com.priravik.priravik.struct.SuccessMessageResponse
import com.priravik.priravik.struct.TicketMessagesResponse

interface TicketRepository {

    suspend fun sendTicket(message: NewTicketRequest): SendTicketResponse?
    suspend fun getTicketMessages(ticketId: Long): TicketMessagesResponse?
    suspend fun rateTicket(ticketId: Long?, rating: String): SuccessMessageResponse?
}
