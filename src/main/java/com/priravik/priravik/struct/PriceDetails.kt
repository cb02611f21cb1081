package com.priravik.priravik.struct

/** The price of a trip line by line. */
class PriceDetails(
    val items: List<PriceDetailsItem>? = null
)
