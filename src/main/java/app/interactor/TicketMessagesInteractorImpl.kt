/*
 * Runs support-ticket calls on the IO dispatcher. It loads messages with an empty default on null,
 * rates a ticket using the city from the auth repository, and sends a new ticket, passing its
 * nullable result through.
 */
package app.interactor

import app.model.NewTicketRequest
import com.priravik.priravik.api.PriravikApi
import com.priravik.priravik.struct.SendTicketResponse
import com.priravik.priravik.struct.SuccessMessageResponse
import com.priravik.priravik.struct.TicketMessagesResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class TicketMessagesInteractorImpl(
    private val authInteractor: AuthRepository,
    private val serverApi: PriravikApi,
) : TicketRepository {

    override suspend fun getTicketMessages(ticketId: Long) = withContext(Dispatchers.IO) {
        serverApi.getTicketMessages(ticketId) ?: TicketMessagesResponse()
    }

    override suspend fun rateTicket(ticketId: Long?, rating: String): SuccessMessageResponse {
        return withContext(Dispatchers.IO) {
            ticketId?.let {
                // A null ticket id or a missing city yields success = false without calling the
                // server.
                val city = authInteractor.getCountries()?.city
                    ?: return@withContext SuccessMessageResponse(success = false)
                serverApi.rateSupportTicket(it, city.id, rating)
            } ?: SuccessMessageResponse(success = false)
        }
    }

    /**
     * A null result from the server reaches the caller unchanged.
     */
    override suspend fun sendTicket(request: NewTicketRequest): SendTicketResponse? {
        return withContext(Dispatchers.IO) {
            serverApi.sendTicket(request)
        }
    }
}
