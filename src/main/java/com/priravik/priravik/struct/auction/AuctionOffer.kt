package com.priravik.priravik.struct.auction

/** A driver's offer in a trip's auction; timestamp is when the app got it (offers sort by it). */
data class AuctionOffer(
    val id: String? = null,
    val tripId: Long? = null,
    var timestamp: Long? = null,
    private var accepted: Boolean? = null
) : Comparable<AuctionOffer> {

    fun setAccepted(accepted: Boolean) {
        this.accepted = accepted
    }

    fun clone() = copy()

    override fun compareTo(other: AuctionOffer) = compareValues(timestamp, other.timestamp)
}
