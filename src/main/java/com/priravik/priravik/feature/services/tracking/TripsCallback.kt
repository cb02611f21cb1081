package com.priravik.priravik.feature.services.tracking

import com.priravik.priravik.feature.core.BaseViewContract
import com.priravik.priravik.struct.auction.AuctionOffer
import com.priravik.priravik.struct.status.Status

interface TripsCallback : BaseViewContract {

    /**
     * The list defaults to null, so a failed load still reaches the view, with no trips.
     */
    fun onOrdersUpdated(list: List<Status>? = null)
    /**
     * The cause defaults to null, so a failure may arrive without a throwable.
     */
    fun onOrdersError(th: Throwable? = null)
    fun onAuctionOffers(orderId: Long, offers: List<AuctionOffer>?)
    fun onDataReady()
    fun onError(e: Exception?)

}
