/*
 * Suspending read of a joint trip by an optional id, and saving of one.
 */
package app.data

import com.priravik.priravik.struct.JointTripInfo

interface JointTripRepository {
    suspend fun getJointTrip(id: Long?): JointTripInfo?

    suspend fun saveJointTrip(value: JointTripInfo?)
}
