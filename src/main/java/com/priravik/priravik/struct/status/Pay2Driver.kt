package com.priravik.priravik.struct.status

import com.priravik.priravik.struct.JsonParcelable

/** Paying the driver directly: a payment link, or commands (SMS, call, copy) to do it by hand. */
class Pay2Driver(
    val enabled: Boolean? = null,
    val available: Boolean? = null,
    val title: String? = null,
    val text: String? = null,
    val paymentLink: String? = null,
    val payCommands: List<PayCommand>? = null
) : JsonParcelable() {
    companion object {
        @JvmField val CREATOR = Creator(Pay2Driver::class.java)
    }
}
