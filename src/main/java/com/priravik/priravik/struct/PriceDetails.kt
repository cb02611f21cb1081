package com.priravik.priravik.struct

/**
 * The price of a trip: its tariff and the price now (total, with its currency), and the new
 * prices the rider may pick, from minPrice to maxPrice by step (none given: the price can't be changed).
 */
class PriceDetails(
    val title: String? = null,
    val total: String? = null,
    val minPrice: Double? = null,
    val maxPrice: Double? = null,
    val step: Double? = null
)
