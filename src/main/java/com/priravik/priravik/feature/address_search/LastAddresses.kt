package com.priravik.priravik.feature.address_search

import com.priravik.priravik.struct.RoutePointResponse

/**
 * Entries in addresses may be null.
 */
data class LastAddresses(
    val type: AddressSource,
    val items: List<RoutePointResponse?>
)
