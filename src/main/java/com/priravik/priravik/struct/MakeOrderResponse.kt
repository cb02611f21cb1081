package com.priravik.priravik.struct

/** Result of placing an order: the new trip's id, or an error (error.text names it). */
class MakeOrderResponse(
    val success: Boolean = false,
    val id: Long? = null,
    val message: String? = null,
    val error: Error? = null
) {
    class Error(val text: String? = null)
}
