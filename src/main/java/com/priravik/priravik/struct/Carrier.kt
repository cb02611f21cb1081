package com.priravik.priravik.struct

/** A carrier that serves a tariff; defaultFlag 1 marks the one picked when none is chosen. */
data class Carrier(
    val id: Int = 0,
    val name: String = "",
    val defaultFlag: Int? = null,
    val options: List<Option>? = null
) : JsonParcelable() {
    companion object {
        @JvmField val CREATOR = Creator(Carrier::class.java)
    }
}
