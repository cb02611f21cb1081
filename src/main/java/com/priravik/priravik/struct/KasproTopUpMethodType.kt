package com.priravik.priravik.struct

/** One kind of a top-up method. */
class KasproTopUpMethodType(
    val name: String? = null,
    /** Texts of the type's info screen (HTML): above and below the steps. */
    val headerText: String? = null,
    val footerText: String? = null,
    /** The account to pay to, when the type has one. */
    val accountId: String? = null,
    /** The steps to follow, one text each. */
    val instruction: List<String>? = null
) : JsonParcelable() {
    companion object {
        @JvmField val CREATOR = Creator(KasproTopUpMethodType::class.java)
    }
}
