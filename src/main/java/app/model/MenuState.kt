package app.model

/** The menu's state the server pushes: badges (counts) on its items, by item id. */
class MenuState(
    val badges: List<Badge>? = null
) {
    class Badge(
        val id: String? = null,
        val count: Int? = null
    )
}
