package com.priravik.priravik.feature.address_search

import com.priravik.priravik.struct.RoutePointResponse

/**
 * Entries in addresses may be null.
 */
data class LastAddresses(
    val type: AddressSource,
    val items: List<RoutePointResponse?>,
    val status: SearchStatus = SearchStatus.Done
)

/** Whether a search for new addresses is still running. */
sealed class SearchStatus {
    object Loading : SearchStatus()
    object Done : SearchStatus()
}
