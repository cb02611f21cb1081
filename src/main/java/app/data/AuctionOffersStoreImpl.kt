/*
 * Keeps auction offers in a copy-on-write list, so reads and iteration are not disturbed by
 * concurrent adds and removals. Removal and withOffer both find offers by id through findOffer.
 */
package app.data

import com.priravik.priravik.struct.auction.AuctionOffer
import java.util.concurrent.CopyOnWriteArrayList

class AuctionOffersStoreImpl : AuctionOffersStore {

    private val offerList = CopyOnWriteArrayList<AuctionOffer>()

    override fun addOffer(offer: AuctionOffer) {
        offerList.add(offer)
    }

    fun findOffer(offerId: String): AuctionOffer? {
        // With duplicate ids only the first match is found, so one removal deletes one offer.
        return offerList.firstOrNull { it.id == offerId }
    }

    override fun removeOffer(offerId: String) {
        findOffer(offerId)?.also {
            offerList.remove(it)
        }
    }

    override fun withOffer(offerId: String, action: (AuctionOffer) -> Unit) {
        // Does nothing for an unknown id; the action receives the stored object itself.
        findOffer(offerId)?.also { offer ->
            action(offer)
        }
    }

    // Sorted copies of the stored offers, or an empty list if copying fails
    override val offers: List<AuctionOffer>
        get() = try {
            offerList.mapTo(mutableListOf()) { it.clone() }.apply { sort() }
        } catch (ex: Throwable) {
            mutableListOf()
        }
}
