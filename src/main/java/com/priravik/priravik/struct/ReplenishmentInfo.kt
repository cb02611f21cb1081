/*
 * Three nullable values (a hint, a default amount and a description) with no logic.
 */
package com.priravik.priravik.struct

class ReplenishmentInfo(
    val hint: String? = null,
    val defaultAmount: Double? = null,
    val description: String? = null
)
