package com.priravik.priravik.feature.services.tracking

import com.priravik.priravik.feature.core.BaseViewContract
import com.priravik.priravik.struct.auction.AuctionOffer
import com.priravik.priravik.struct.status.Status

interface TripsCallback : BaseViewContract {

    fun onStatusesLoaded(statuses: List<Status>?)
    /**
     * The cause defaults to null, so a failure may arrive without a throwable.
     */
    fun onTripsFailed(throwable: Throwable? = null)
    fun onTripOffersLoaded(tripId: Long, offers: List<AuctionOffer>?)

}
