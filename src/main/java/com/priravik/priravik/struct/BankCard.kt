package com.priravik.priravik.struct

/** A card bound to a payment account. */
class BankCard(
    val id: String? = null,
    val title: String? = null,
    val subtitle: String? = null,
    val isChecked: Boolean = false
)
