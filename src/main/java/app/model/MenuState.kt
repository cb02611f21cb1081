package app.model

/** The menu's state the server pushes: badges (counts) on its items, by item id. */
class MenuState(
    val badges: List<Badge>? = null,
    /** The count on the menu button, and the counts on its items by item type. */
    val count: Int? = null,
    val items: List<Item> = emptyList()
) {
    /** The count on the items of [type]; null when there is none. */
    fun getCount(type: String): Int? = items.firstOrNull { it.type == type }?.count

    class Item(
        val type: String = "",
        val count: Int? = null
    )

    class Badge(
        val id: String? = null,
        val count: Int? = null
    )
}
