package com.priravik.priravik.struct

/** A country on the login screen: its code, name, dialling prefix and phone mask. */
class CountryInfo(
    val code: String? = null,
    val name: String? = null,
    val mcc: String? = null,
    val phoneCode: String? = null,
    val mask: String? = null
) : JsonParcelable() {
    companion object {
        @JvmField val CREATOR = Creator(CountryInfo::class.java)
    }
}
