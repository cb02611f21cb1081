/*
 * The reply listing the wallet's top-up methods, with a success flag and a message.
 */
package com.priravik.priravik.struct

class KasproTopUpMethodsList(
    val success: Boolean = false,
    val message: String? = null,
    val methods: List<KasproTopUpMethod>? = null
)
