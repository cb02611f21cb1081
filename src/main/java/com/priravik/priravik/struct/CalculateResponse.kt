package com.priravik.priravik.struct


/**
 * The price of an order: the price line (priceTitle, or title), its second line, and details.
 * revenue and currency go to the analytics.
 */
class CalculateResponse(
    val success: Boolean = false,
    val price: String? = null,
    val priceText: String? = null,
    val title: String? = null,
    val subtitle: String? = null,
    val secondaryText: List<PriceDetailsItem>? = null,
    val description: String? = null,
    val priceDescription: String? = null,
    val warningText: String? = null,
    val priceTitle: String? = null,
    val priceSubtitle: String? = null,
    val priceDetails: List<PriceDetailsItem>? = null,
    private val revenue: Double? = null,
    private val currency: String? = null
) {
    val isSuccess get() = success

    /** The currency (analytics name b). */
    fun b() = currency

    /** The revenue (analytics name e). */
    fun e() = revenue

    /** The price line for a tariff: "tariff: price" when the tariff has a name. */
    fun priceFor(tariff: Tariff?): String? =
        if (tariff?.name.isNullOrEmpty()) priceText ?: price else "${tariff?.name}: ${priceText ?: price}"
}
