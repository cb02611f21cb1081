package app.data

import com.priravik.priravik.struct.Template

/** The user's favourites (templates) as last loaded from the server. */
interface FavoritesRepository {
    suspend fun getFavorite(id: Long): Template?
    suspend fun getFavorites(): List<Template>
    /** Replaces the stored favourites. */
    suspend fun saveFavorites(favorites: List<Template>)
    /** Reads the stored favourites again. */
    suspend fun refresh()
}
