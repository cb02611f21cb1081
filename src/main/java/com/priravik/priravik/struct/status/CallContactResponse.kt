package com.priravik.priravik.struct.status

/** Someone the user can call about a trip (driver, operator) and the ways to reach them. */
class CallContactResponse(
    val id: String = "",
    val name: String? = null,
    val methods: List<CallMethodResponse> = emptyList(),
    val description: String? = null,
    val contact: String? = null
)
