// Stands in for Google Pay's PaymentData (play-services-wallet, not served): Google Pay is not available here, so no intent carries one.
package com.google.android.gms.wallet

import android.content.Intent

class PaymentData private constructor(private val json: String) {

    fun toJson(): String = json

    companion object {
        @JvmStatic
        fun getFromIntent(intent: Intent): PaymentData? = null
    }
}
