package com.priravik.priravik.struct

/** A way to top up the wallet and the kinds it comes in. */
class KasproTopUpMethod(
    val name: String? = null,
    val types: List<KasproTopUpMethodType>? = null
) : JsonParcelable() {
    companion object {
        @JvmField val CREATOR = Creator(KasproTopUpMethod::class.java)
    }
}
