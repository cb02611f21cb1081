/*
 * The reply to confirming an auth key: success, or an error code and message.
 */
package com.priravik.priravik.struct

class ConfirmAuthKeyResponse(
    val success: Boolean = false,
    val message: String? = null,
    val errorCode: Int? = null,
    val isOperatorCall: Boolean? = null
)
