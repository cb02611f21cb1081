package com.priravik.priravik.struct

/** A way to top up the wallet and the kinds it comes in. */
class KasproTopUpMethod(
    val name: String? = null,
    val types: List<KasproTopUpMethodType>? = null,
    /** The method's kind (e.g. "INTERNET_BANKING"), which picks its icon. */
    val code: String? = null
) : JsonParcelable() {
    companion object {
        @JvmField val CREATOR = Creator(KasproTopUpMethod::class.java)
    }
}
