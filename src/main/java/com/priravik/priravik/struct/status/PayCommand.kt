package com.priravik.priravik.struct.status

/** One way to pay the driver: send value by SMS to recipient, call it, copy it, or a comment. */
class PayCommand(
    val type: PayCommandType? = null,
    val value: String? = null,
    val recipient: String? = null
) {
    enum class PayCommandType { SMS, PHONE_CALL, COPY, COMMENT }
}
