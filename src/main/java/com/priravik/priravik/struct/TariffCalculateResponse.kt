package com.priravik.priravik.struct

/** The price of one tariff for the current order, as the tariffs panel lists it. */
class TariffCalculateResponse(
    private val id: Int? = null,
    private val key: String? = null,
    private val title: String? = null,
    private val subtitle: String? = null,
    private val feedTime: String? = null
) {
    fun id() = id
    fun key() = key
    fun title() = title
    fun subtitle() = subtitle
    fun feedTime() = feedTime
}
