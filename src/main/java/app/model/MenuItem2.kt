package app.model

/** A tap on a menu item, as reported over the WebSocket. */
class MenuItem2(
    val type: String? = null,
    val userId: Long? = null
)
