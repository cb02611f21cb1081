/*
 * Declares the contract for keeping a list of auction offers, notifying registered listeners of
 * changes, and accepting or declining a trip's offer through suspending calls that may return
 * null.
 */
package app.interactor

import com.priravik.priravik.struct.SuccessMessageResponse
import com.priravik.priravik.struct.auction.AuctionOffer

interface AuctionInteractor {

    fun addListener(listener: AuctionListener?)

    fun removeListener(listener: AuctionListener?)

    fun getAuctionOffers(): List<AuctionOffer>

    fun addOffer(offer: AuctionOffer?)

    suspend fun acceptOffer(tripId: Long?, offerId: String?): SuccessMessageResponse?

    suspend fun declineOffer(tripId: Long?, offerId: String?): SuccessMessageResponse?

    fun removeOffer(offerId: String)
}
