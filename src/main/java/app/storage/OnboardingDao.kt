/*
 * Room DAO for onboardingWrappers rows keyed by type; insert replaces a row of the same type, and
 * lookups and deletes compare type with LIKE.
 */
package app.storage

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface OnboardingDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(data: OnboardingWrapper)

    @Query("SELECT * FROM onboardingWrappers WHERE type LIKE :type LIMIT 1")
    suspend fun getByType(type: String): OnboardingWrapper?

    @Query("DELETE FROM onboardingWrappers WHERE type LIKE :type")
    suspend fun deleteByType(type: String): Int
}
