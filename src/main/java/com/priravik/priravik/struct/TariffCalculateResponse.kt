package com.priravik.priravik.struct

/**
 * The price of one tariff for the current order, as the tariffs panel lists it: key is the tariff's
 * id as text, minPrice the price shown while no full price is known.
 */
class TariffCalculateResponse(
    private val id: Int? = null,
    private val key: String? = null,
    private val price: String? = null,
    private val minPrice: String? = null
) {
    fun id() = id
    fun key() = key
    fun price() = price
    fun minPrice() = minPrice
}
