package com.priravik.priravik.struct

/** The user's own promo code to share, and what it gives. */
class SharePromoResponse(
    val success: Boolean = false,
    val message: String? = null,
    val code: String? = null,
    val amount: Double? = null,
    val promo: SharePromoResponseEx? = null,
    val description: String? = null,
    val shareText: String? = null
)
