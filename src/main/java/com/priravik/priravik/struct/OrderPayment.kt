package com.priravik.priravik.struct

/** One payment of a trip, as listed on the trip screen. */
class OrderPayment(
    /** What pays this part (e.g. the card), and the amount as shown. */
    val title: String? = null,
    val value: String? = null
)
