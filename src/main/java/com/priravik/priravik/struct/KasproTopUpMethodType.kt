package com.priravik.priravik.struct

/** One kind of a top-up method. */
class KasproTopUpMethodType(
    val name: String? = null
) : JsonParcelable() {
    companion object {
        @JvmField val CREATOR = Creator(KasproTopUpMethodType::class.java)
    }
}
