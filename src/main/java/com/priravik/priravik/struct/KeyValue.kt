package com.priravik.priravik.struct

/** A pick from a list (a reason, a ticket type…): key is sent back, value is shown. */
class KeyValue(
    val key: String? = null,
    val value: String? = null,
    /** What a socket delete_one message names (e.g. a trip's id). */
    val id: String? = null
) : JsonParcelable() {

    companion object {
        @JvmField val CREATOR = Creator(KeyValue::class.java)
    }
}
