package com.priravik.priravik.struct

/** What cancelling costs: up to three texts and the buttons to go on or step back. */
class CancelTripPenaltyInfo(
    val title: String? = null,
    val firstText: String? = null,
    val secondText: String? = null,
    val thirdText: String? = null,
    @JvmField val buttons: List<Button>? = null,
    private var tripId: Long? = null
) : JsonParcelable() {

    fun getButtons() = buttons

    /** The trip the info was asked for. */
    fun setTripId(tripId: Long?) {
        this.tripId = tripId
    }

    /** One choice; id is the trip it was asked for (set by setTripId). */
    class Button(
        var id: Long? = null,
        val code: String? = null,
        val text: String? = null,
        private val cancel: Boolean? = null,
        val hasError: Boolean? = null
    ) {
        /** True for the button that goes on with the cancel, false for the one that goes back. */
        fun cancel() = cancel

        fun setTripId(tripId: Long?) {
            id = tripId
        }
    }

    companion object {
        @JvmField val CREATOR = Creator(CancelTripPenaltyInfo::class.java)
    }
}
