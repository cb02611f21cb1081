/*
 * Reads favourites from the memory cache, falling back to the local store and caching what it
 * gets; saves write the store first and then the cache.
 */
package app.data

import cache.MemoryCache
import com.priravik.priravik.struct.Template

/**
 * Favourites kept in the local store, with the list also held in memory under "Favorites".
 */
class FavoritesRepositoryImpl(
    private val localDataSource: LocalDataStore,
    private val memoryCache: MemoryCache
) : FavoritesRepository {

    /**
     * The as? cast only checks that the entry is a List, so anything else under the key counts as
     * a miss; an empty list counts as a hit.
     */
    @Suppress("UNCHECKED_CAST")
    override suspend fun getFavorites(): List<Template> =
        memoryCache[CACHE_KEY] as? List<Template> ?: localDataSource.getTemplates().also { memoryCache.put(CACHE_KEY, it) }

    override suspend fun getFavorite(id: Long): Template? = getFavorites().firstOrNull { it.id == id }

    override suspend fun saveFavorites(favorites: List<Template>) {
        localDataSource.saveFavorites(favorites, true)
        memoryCache.put(CACHE_KEY, favorites)
    }

    override suspend fun refresh() {
        memoryCache.put(CACHE_KEY, localDataSource.getTemplates())
    }

    private companion object {
        const val CACHE_KEY = "Favorites"
    }
}
