package app.storage

/**
 * Suspending access to stored trips, joint trips, their details and archive dates.
 */
interface TripDao {
    suspend fun insertTrips(trips: List<TripWrapper>): List<Long>

    suspend fun insertTripDetails(details: TripDetailsWrapper): Long

    suspend fun saveArchiveOrderDate(entity: ArchiveOrderDateWrapper)

    suspend fun insertJointTrips(trips: List<JointTripWrapper>): List<Long>

    suspend fun insertJointTripDetails(details: JointTripDetailsWrapper): Long

    suspend fun getJointTripById(id: String): JointTripWrapper?

    suspend fun getTripDetails(id: String): JointTripDetailsWrapper?

    suspend fun getTripDetailsWrapper(id: String): TripDetailsWrapper?

    suspend fun getTripById(id: String): TripWrapper?

    suspend fun getTripsByBaseId(baseId: Int): List<TripWrapper>

    suspend fun getArchiveCount(): Int

    suspend fun getTripCount(): Int

    suspend fun countTripsByBaseId(baseId: Int): Int

    /**
     * Not suspending, so it runs synchronously on the caller's thread, unlike the other queries
     * here.
     */
    fun getCreateTimestampByBaseId(baseId: Int): Long?

    suspend fun getJointTripCount(): Int

    suspend fun getTripDetailsCount(): Int

    suspend fun getAllTrips(): List<TripWrapper>

    suspend fun getAllJointTrips(): List<JointTripWrapper>

    suspend fun deleteTripsByBaseId(baseId: Int)

    suspend fun deleteTripById(id: String): Int

    suspend fun deleteJointTripById(id: String): Int

    suspend fun deleteAllTrips()

    suspend fun deleteJointTripsOlderThan(olderThan: Long)

    suspend fun deleteTripsOlderThan(olderThan: Long)
}
