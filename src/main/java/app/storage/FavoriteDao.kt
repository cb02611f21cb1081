/*
 * Suspend storage contract for FavoriteWrapper rows, which are looked up by their string id.
 */
package app.storage

interface FavoriteDao {
    suspend fun getAll():List<FavoriteWrapper>?

    suspend fun getById(id:String):FavoriteWrapper?

    suspend fun insertAll(item: List<FavoriteWrapper>): List<Long>

    suspend fun count():Int?

    suspend fun deleteAll(): Int
}
