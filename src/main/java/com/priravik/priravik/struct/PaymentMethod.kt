package com.priravik.priravik.struct

import android.content.Context

/**
 * A way to pay: cash, a card account, a wallet… (type). Accounts have an id, a balance or debt
 * and may hold bound bank cards.
 */
class PaymentMethod(
    val id: Int? = null,
    val accountId: Int? = null,
    val type: String = "",
    val name: String? = null,
    val title: String? = null,
    val description: String? = null,
    val account: String? = null,
    val card: String? = null,
    val number: String? = null,
    val ownerId: Int? = null,
    val balance: Double? = null,
    val debt: String? = null,
    val available: Boolean = true,
    val enabled: Boolean? = null,
    val isDefault: Boolean? = null,
    val isBlocked: Boolean? = null,
    val hasInfo: Boolean = false,
    val canBindCards: Boolean? = null,
    val canReplenish: Boolean? = null,
    val isBindingAllowed: Boolean? = null,
    val isBindingAvailable: Boolean? = null,
    val bankCards: ArrayList<BankCard>? = null,
    val premialInfo: String? = null,
    val promoTitle: String? = null,
    var promoDescription: String? = null
) : JsonParcelable() {

    fun id() = id
    fun type() = type

    /** What the analytics report: the type. */
    fun code() = type

    val isEnabled: Boolean get() = enabled != false

    /** The name shown for the method: its title, its name, else its type. */
    fun title(context: Context): String? = title?.takeIf { it.isNotEmpty() } ?: name?.takeIf { it.isNotEmpty() } ?: type

    fun getTitle(context: Context): String? = title(context)

    fun isCash() = type.equals("Cash", ignoreCase = true)

    fun clone(): PaymentMethod = JsonParcelable.copy(this)

    companion object {
        @JvmField val CREATOR = Creator(PaymentMethod::class.java)
    }
}
