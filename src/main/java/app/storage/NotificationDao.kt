/*
 * Room DAO over notificationWrapper rows keyed by uuid. insert replaces any row with the same uuid
 * and returns its row id. Single-key lookups and deletes compare with LIKE, so % or _ in the
 * argument act as wildcards, while deleteByUuids matches exactly; deletes return the number of
 * rows removed.
 */
package app.storage

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface NotificationDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(item: NotificationWrapper): Long

    /**
     * getById and getByUuid run the same query, as do deleteById and deleteByUuid.
     */
    @Query("SELECT * FROM notificationWrapper WHERE uuid LIKE :id LIMIT 1")
    suspend fun getById(id: String): NotificationWrapper?

    @Query("DELETE FROM notificationWrapper WHERE uuid LIKE :id")
    suspend fun deleteById(id: String): Int

    @Query("DELETE FROM notificationWrapper WHERE uuid IN(:uuidList)")
    suspend fun deleteByUuids(uuidList: List<String>): Int

    @Query("SELECT * FROM notificationWrapper WHERE uuid LIKE :uuid LIMIT 1")
    suspend fun getByUuid(uuid: String): NotificationWrapper?

    @Query("DELETE FROM notificationWrapper WHERE uuid LIKE :uuid")
    suspend fun deleteByUuid(uuid: String): Int

    @Query("SELECT * FROM notificationWrapper")
    suspend fun getAll(): List<NotificationWrapper>
}
