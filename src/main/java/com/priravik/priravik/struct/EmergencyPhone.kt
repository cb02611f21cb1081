package com.priravik.priravik.struct

/** A contact to alert in an emergency; id is null until the server stores it. */
data class EmergencyPhone(
    val id: Int? = null,
    val name: String? = null,
    val phone: String? = null
)
