/*
 * Thin layer over LocalDataStore for joint trip info that turns null input into a no-op.
 */
package app.data

import com.priravik.priravik.struct.JointTripInfo

class JointTripRepositoryImpl(private val newLocalDataSource: LocalDataStore) :
        JointTripRepository {
    override suspend fun getJointTrip(id: Long?): JointTripInfo? {
        // A null id returns null without touching the store.
        return id?.let { newLocalDataSource.getJointTripInfo(it) }
    }

    override suspend fun saveJointTrip(value: JointTripInfo?) {
        if (value == null) return
        newLocalDataSource.saveJointTripInfo(value)
    }
}
