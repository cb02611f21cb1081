package tripmodel

/** The favourite's name block of the edit screen: shown only for favourites, with the colours to pick from. */
data class FavoriteNameData(
    val isVisible: Boolean,
    val name: String?,
    val colors: List<String>?,
    val selectedColor: String?
)
