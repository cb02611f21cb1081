package com.priravik.priravik.struct

/** Result of placing an order: the new trip's id, or an error (error.text names it). */
class MakeOrderResponse(
    val success: Boolean = false,
    val id: Long? = null,
    val message: String? = null,
    val error: Error? = null,
    /** How long (ms) the app counts down, while the ride is set up, before it opens the trip screen; none: at once. */
    val delay: Long? = null
) {
    class Error(val text: String? = null)
}
