package com.priravik.priravik.struct

import com.google.gson.annotations.SerializedName

/**
 * An offer shown while a car is being looked for (from remote config "offerToWaitDriver"): in the
 * trip's status panel, as a sheet, or above the cancel reasons. waitTime is how many seconds after
 * the order it appears.
 */
class WaitDriverOffer(
    val type: Type? = null,
    @JvmField val title: String? = null,
    @JvmField val subtitle: String? = null,
    val description: String? = null,
    val price: String? = null,
    val buttonLabel: String? = null,
    val waitTime: String? = null
) : JsonParcelable() {

    fun title() = title
    fun subtitle() = subtitle
    fun buttonText() = buttonLabel

    enum class Type(val code: String) {
        @SerializedName("status") Status("status"),
        @SerializedName("offer") Offer("offer"),
        @SerializedName("cancel_reasons") CancelReasons("cancel_reasons")
    }

    companion object {
        @JvmField val CREATOR = Creator(WaitDriverOffer::class.java)
    }
}
