package com.priravik.priravik.struct

/** A country on the login screen: its code, name and mobile country code. */
class CountryInfo(
    val code: String? = null,
    val name: String? = null,
    val mcc: String? = null
) : JsonParcelable() {
    companion object {
        @JvmField val CREATOR = Creator(CountryInfo::class.java)
    }
}
