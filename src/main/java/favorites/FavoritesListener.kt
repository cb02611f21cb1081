package favorites

/** What the favourites tab asks of the main screen: edit or add a favourite, go to the order tab. */
interface FavoritesListener {
    fun editItem(id: Long, type: Int)
    fun onAddClick(from: Int)
    fun openFavorites()
    fun openOrder(after: (() -> Unit)?)
    fun openLogin(screen: String)
}
