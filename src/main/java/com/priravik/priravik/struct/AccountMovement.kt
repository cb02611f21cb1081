package com.priravik.priravik.struct

/** One line of a payment account's history (what it was, the amount); the screens show the list as it comes. */
class AccountMovement(
    val title: String? = null,
    val amount: Double? = null,
    /** When, in seconds since the epoch. */
    val date: Long? = null
) {
    /** The history row's text, e.g. "Top-up 500.0". */
    override fun toString(): String = listOfNotNull(title, amount).joinToString(" ")
}
