/*
 * The emergency screen's data: a description, the stored contacts, and whether more may be added.
 */
package com.priravik.priravik.struct

class EmergencyScreen(
    val description: String? = null,
    val phones: List<EmergencyPhone>? = null,
    val canAdd: Boolean = false
)
