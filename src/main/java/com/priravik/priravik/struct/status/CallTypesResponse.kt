/*
 * The server's answer listing whom the user can call about a trip; contacts may be null.
 */
package com.priravik.priravik.struct.status

class CallTypesResponse(
    val success: Boolean = false,
    val message: String? = null,
    val contacts: List<CallContactResponse>? = null
)
