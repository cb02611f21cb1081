/*
 * Suspending data-access contract for trips, joint trips, their JSON detail records and per-baseId
 * archive order timestamps, offering id-based lookups, counts, and bulk or timestamp-based
 * deletion.
 */
package app.storage

interface TripDao {
    suspend fun insertTrips(trips: List<TripWrapper>): List<Long>

    suspend fun insertTripDetails(details: TripDetailsWrapper): Long

    suspend fun insertArchiveOrderDate(archiveOrderDate: ArchiveOrderDateWrapper)

    suspend fun insertJointTrips(trips: List<JointTripWrapper>): List<Long>

    suspend fun insertJointTripDetails(details: JointTripDetailsWrapper): Long

    suspend fun getJointTripById(id: String): JointTripWrapper?

    suspend fun getJointTripDetailsById(id: String): JointTripDetailsWrapper?

    suspend fun getTripDetails(orderId: String): TripDetailsWrapper?

    suspend fun getTripById(id: String): TripWrapper?

    suspend fun getTripsByBaseId(baseId: Int): List<TripWrapper>

    suspend fun deleteAllJointTrips(): Int

    suspend fun getTripsCount(): Int

    suspend fun getTripsCountByBaseId(baseId: Int): Int

    /**
     * This is the only member that is not suspend, so it runs on whichever thread calls it; its
     * result is nullable.
     */
    fun getArchiveOrderTimestamp(baseId: Int): Long?

    suspend fun getJointTripsCount(): Int

    suspend fun deleteAllArchiveOrderDates()

    suspend fun getAllTrips(): List<TripWrapper>

    suspend fun getAllJointTrips(): List<JointTripWrapper>

    suspend fun deleteTripsByBaseId(baseId: Int): Int

    suspend fun deleteArchiveOrderDate(baseId: Int)

    suspend fun deleteTripById(id: String): Int

    suspend fun deleteJointTripById(id: String): Int

    suspend fun deleteAllTrips(): Int

    /**
     * Deletion is driven by createTimestamp; deleteTripsBefore does the same for trips, matching
     * the createTimestamp field of TripWrapper.
     */
    suspend fun deleteJointTripsBefore(createTimestamp: Long)

    suspend fun deleteTripsBefore(createTimestamp: Long)
}
