/*
 * Holds auction offers in an AuctionOffersStore and tells registered AuctionListener instances
 * when offers are added or removed locally. Accepting and declining run on Dispatchers.IO, call
 * the server, and change the store only when the response reports success; those paths do not call
 * onChanged. Listeners live in a copy-on-write list, and registration and notification also
 * synchronize on that list, so a notification pass and a concurrent add or remove never
 * interleave.
 */
package app.interactor

import com.priravik.priravik.api.PriravikApi as ServerApi
import com.priravik.priravik.struct.SuccessMessageResponse
import com.priravik.priravik.struct.auction.AuctionOffer
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.data.AuctionOffersStore
import app.data.AuthDataRepository
import app.extensions.isTrue

class AuctionInteractorImpl(
    private val serverApi: ServerApi,
    private val auctionRepository: AuctionOffersStore,
    private val authDataRepository: AuthDataRepository,
) : CacheHolder(), AuctionInteractor {

    private val listeners = CopyOnWriteArrayList<AuctionListener?>()

    private fun forEachListener(action: (AuctionListener?) -> Unit) {
        synchronized(listeners) {
            for (l in listeners) action(l)
        }
    }

    override fun getAuctionOffers(): List<AuctionOffer> = auctionRepository.offers

    override fun addOffer(offer: AuctionOffer?) {
        offer?.let {
            // The stored timestamp is in whole seconds, because integer division drops the
            // milliseconds, so 5_250 ms becomes 5.
            it.timestamp = System.currentTimeMillis() / 1000
            auctionRepository.addOffer(it)
            forEachListener { l -> l?.onChanged() }
        }
    }

    override suspend fun acceptOffer(tripId: Long?, offerId: String?): SuccessMessageResponse? {
        return withContext(Dispatchers.IO) {
            // A missing trip or offer id returns null without any server call.
            if (tripId == null || offerId == null) {
                return@withContext null
            }
            serverApi.acceptOffer(tripId, offerId).also {
                if (it?.success.isTrue()) {
                    // The accepted offer stays in the store, flagged as accepted, rather than
                    // being removed.
                    auctionRepository.withOffer(offerId) { offer -> offer.setAccepted(true) }
                }
            }
        }
    }

    override suspend fun declineOffer(tripId: Long?, offerId: String?): SuccessMessageResponse? {
        return withContext(Dispatchers.IO) {
            if (tripId == null || offerId == null) {
                return@withContext null
            }
            serverApi.declineOffer(tripId, offerId).also {
                if (it?.success.isTrue()) {
                    auctionRepository.removeOffer(offerId)
                }
            }
        }
    }

    override fun removeOffer(offerId: String) {
        auctionRepository.removeOffer(offerId)
        forEachListener { l -> l?.onChanged() }
    }

    override fun addListener(listener: AuctionListener?) {
        synchronized(listeners) {
            // Null and already-registered listeners are skipped, and the check and the add share
            // the lock, so two concurrent adds of one listener cannot both pass the check.
            if (listener != null && !containsListener(listener)) {
                listeners.add(listener)
            }
        }
    }

    /**
     * Reads without the lock and relies on the list's snapshot iteration.
     */
    fun containsListener(listener: AuctionListener?): Boolean = listeners.contains(listener)

    override fun removeListener(listener: AuctionListener?) {
        synchronized(listeners) {
            listener?.let { listeners.remove(listener) }
        }
    }
}
