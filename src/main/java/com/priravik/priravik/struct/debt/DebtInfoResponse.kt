package com.priravik.priravik.struct.debt

/** Whether the user owes for past trips: the debt panel's title and text, and for how many trips. */
class DebtInfoResponse(
    val isArrears: Boolean = false,
    val title: String? = null,
    val text: String? = null,
    val count: Int = 0
)
