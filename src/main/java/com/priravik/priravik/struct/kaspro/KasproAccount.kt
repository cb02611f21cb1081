package com.priravik.priravik.struct.kaspro

/** The user's wallet: its account, balance and status line. */
data class KasproAccount(
    val success: Boolean? = null,
    val message: String? = null,
    val accountId: String? = null,
    val accountType: KasproAccountType? = null,
    val balance: Double? = null,
    val status: String? = null,
    val statusText: String? = null,
    val isActive: Boolean? = null
) {
    /** A missing or NotRegistered type means the user has no wallet yet. */
    fun getState(): KasproAccountType.State =
        if (accountType == null || accountType == KasproAccountType.NotRegistered) KasproAccountType.State.NOT_REGISTERED
        else KasproAccountType.State.REGISTERED
}
