/*
 * Holds auction offers, removes them by id, and runs an action on the offer found by id.
 */
package app.data

import com.priravik.priravik.struct.auction.AuctionOffer

interface AuctionOffersStore {

    val offers: List<AuctionOffer>

    fun addOffer(offer: AuctionOffer)
    fun removeOffer(offerId: String)
    fun withOffer(offerId: String, action: (AuctionOffer) -> Unit)
}
