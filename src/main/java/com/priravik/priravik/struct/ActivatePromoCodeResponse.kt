package com.priravik.priravik.struct

/** Result of activating a promo code; promo, when present, is the premium offer to open. */
class ActivatePromoCodeResponse(
    val success: Boolean = false,
    val message: String? = null,
    val code: String? = null,
    val amount: Double? = null,
    val promo: SharePromoResponseEx? = null,
    val shareText: String? = null
)
