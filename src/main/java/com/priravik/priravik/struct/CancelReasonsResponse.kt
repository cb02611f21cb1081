package com.priravik.priravik.struct

/** Reasons offered when cancelling a trip, with an optional header (decor) above them. */
class CancelReasonsResponse(
    val success: Boolean = false,
    val message: String? = null,
    private val reasons: List<KeyValue>? = null,
    private val decorSettings: DecorSettings? = null
) {
    fun reasons() = reasons
    fun decorSettings() = decorSettings

    /** The header: an icon, two lines and the code of the action its button runs. */
    class DecorSettings(
        private val iconUrl: String? = null,
        private val title: String? = null,
        private val subtitle: String? = null,
        private val action: Int? = null
    ) {
        fun iconUrl() = iconUrl
        fun title() = title
        fun subtitle() = subtitle
        fun action() = action
    }
}
