/*
 * Serves ticket types from an in-memory cache filled from the server on first demand, and fetches
 * ticket lists from the server on every call. Each suspending call runs on the IO dispatcher;
 * clear empties the cache so the next getTicketTypes goes to the network again.
 */
package app.interactor

import com.priravik.priravik.api.PriravikApi as ServerApi
import com.priravik.priravik.struct.KeyValue
import com.priravik.priravik.struct.Ticket
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.concurrent.CopyOnWriteArrayList

class TicketsInteractorImpl(
    private val serverApi: ServerApi
) : CacheHolder(), TicketsInteractor {

    /**
     * Cache of ticket types, safe to iterate while another thread adds to it.
     */
    private var ticketTypes = CopyOnWriteArrayList<KeyValue>()

    override suspend fun getTicketTypes(onlyFromCache: Boolean): List<KeyValue> {
        return withContext(Dispatchers.IO) {
            // onlyFromCache returns the cache even when it is empty; a filled cache avoids a
            // network call.
            if (onlyFromCache || ticketTypes.isNotEmpty()) {
                return@withContext ticketTypes.toList()
            }

            val response = serverApi.getKeyValues()
            if (response != null) {
                // Clearing and refilling under the instance lock keeps two concurrent fetches from
                // interleaving their refills.
                synchronized(this@TicketsInteractorImpl) {
                    clear()
                    ticketTypes.addAll(response)
                }
            }
            // Returns the server list when one came back; on a null response it falls back to a
            // copy of the cache.
            return@withContext response ?: ticketTypes.toList()
        }
    }

    override fun clear() {
        ticketTypes.clear()
    }

    override suspend fun getTickets(): List<Ticket> {
        return withContext(Dispatchers.IO) {
            serverApi.getTickets(null)?.tickets.orEmpty()
        }
    }

    override suspend fun getTicketsForTrip(tripId: Long?): List<Ticket> {
        return withContext(Dispatchers.IO) {
            // -1 is sent as no trip
            serverApi.getTickets(tripId.takeIf { it != -1L })?.tickets.orEmpty()
        }
    }
}
