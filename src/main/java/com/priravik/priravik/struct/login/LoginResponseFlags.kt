package com.priravik.priravik.struct.login

/**
 * Flags of the hello answer that steer login and the main screen: whether the user is blocked
 * or new, what login still needs, and what the profile may change.
 */
class LoginResponseFlags(
    @JvmField val isBlocked: Boolean? = null,
    val isVerified: Boolean? = null,
    val isNewUser: Boolean? = null,
    val isPromocodeAvailable: Boolean? = null,
    private val promocodeField: Boolean? = null,
    private val loginPhoneSet: Boolean? = null,
    val loginFlag: Boolean? = null,
    val loginRequired: Boolean? = null,
    val mainScreenType: String? = null,
    val openAddressSearch: Boolean? = null,
    val cardLimit: Int? = null,
    val isCardBindingAllowed: Boolean? = null,
    val identityCardConfirmed: Boolean? = null,
    val identityRequirementsEnabled: Boolean? = null,
    val surnameLocked: Int? = null,
    val patronymicLocked: Int? = null
) {
    fun isBlocked() = isBlocked == true
    fun hasPromocodeField() = promocodeField == true
    fun loginPhoneSet() = loginPhoneSet == true
}
