package com.priravik.priravik.struct

/**
 * How much the user may add to speed up the search: automatically (a set price) or by hand
 * (steps between min and max).
 */
class SpeedUpResponse(
    val modeFlag: Boolean? = null,
    val minMaxFlag: Boolean? = null,
    val basePrice: Double? = null,
    val vehicleType: String? = null,
    val automatic: Automatic? = null,
    val manually: Manually? = null
) : JsonParcelable() {

    class Automatic(val price: Double? = null)

    class Manually(
        val index: Int? = null,
        val step: Double? = null,
        val min: Double? = null,
        val max: Double? = null
    )

    companion object {
        @JvmField val CREATOR = Creator(SpeedUpResponse::class.java)
    }
}
