/*
 * A reply with two lists of route points, a success flag and a message.
 */
package com.priravik.priravik.struct

class AddressesResponse(
    val success: Boolean? = null,
    val message: String? = null,
    val points: List<RoutePointResponse>? = null,
    val addresses: List<RoutePointResponse>? = null
)
