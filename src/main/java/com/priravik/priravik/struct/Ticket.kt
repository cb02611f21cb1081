package com.priravik.priravik.struct

/** A support ticket: its type and state; a new one has no id until the first message is sent. */
data class Ticket(
    val id: Long? = null,
    val typeId: String? = null,
    val typeName: String? = null,
    val state: String? = null,
    val isClosed: Boolean? = null
) : JsonParcelable() {

    /** A new ticket of the given type. */
    constructor(type: KeyValue?) : this(typeId = type?.key, typeName = type?.value)

    companion object {
        @JvmField val CREATOR = Creator(Ticket::class.java)
    }
}
