/*
 * Merges status trips and short joint trips from the local data source into one list, and saves,
 * finds and deletes each kind through its own data-source calls. getTrips orders the merged list
 * with the nested comparators and then removes duplicates. Clearing by type also clears the
 * "Trips" entry in the memory cache once any known type was removed, while the other operations
 * only call the data source.
 */
package app.data

import cache.MemoryCache
import app.model.Trip
import app.model.TripType
import com.priravik.priravik.struct.ShortJointTrip
import com.priravik.priravik.struct.TrackOrder
import com.priravik.priravik.struct.status.Status

class TripsRepositoryImpl(
    private val localDataSource: LocalDataSource,
    private val memoryCache: MemoryCache,
) : TripsRepository {

    // --- Вспомогательные классы сортировки ---
    // Trips with isActive() go first
    class TripsDescendingComparator : Comparator<Trip> {
        override fun compare(o1: Trip, o2: Trip): Int {
            // Negating makes an active trip map to false, which compareValues puts before true;
            // two active or two inactive trips compare as 0.
            return compareValues(!o1.isActive(), !o2.isActive())
        }
    }

    // Newest first; active trips count as the newest
    class TripsTimestampComparator : Comparator<Trip> {
        override fun compare(o1: Trip, o2: Trip): Int {
            // Passing o2 first gives descending order, e.g. timestamps 200 and 100 put 200 first;
            // two active trips both become Long.MAX_VALUE and tie.
            return compareValues(
                if (o2.isActive()) Long.MAX_VALUE else o2.getTimestamp(),
                if (o1.isActive()) Long.MAX_VALUE else o1.getTimestamp()
            )
        }
    }
    
    class TripsTieBreakComparator(private val comparator: Comparator<Trip>) : Comparator<Trip> {
        override fun compare(o1: Trip, o2: Trip): Int {
            val comparison = comparator.compare(o1, o2)
            // Ties fall back to ascending id, so trips equal under the wrapped comparator still
            // get a fixed order.
            return if (comparison == 0) compareValues(o1.getId(), o2.getId()) else comparison
        }
    }

    // --- Реализация методов ---

    override suspend fun getTrips(baseId: Int?): List<Trip> {
        val statuses = baseId?.let { localDataSource.getStatuses(it) }
            ?: localDataSource.getAllStatuses()
        
        val list = statuses + localDataSource.getJointTrips()
        // sortedWith is stable, so the timestamp sort keeps the active-then-id order among equal
        // keys, such as all active trips; distinct then keeps the first equal element.
        return list
            .sortedWith(TripsTieBreakComparator(TripsDescendingComparator()))
            .sortedWith(TripsTimestampComparator())
            .distinct()
    }

    override suspend fun getTrip(tripId: Long): Trip? {
        // A status with this id wins over a joint trip with the same id.
        return localDataSource.getStatus(tripId) 
            ?: localDataSource.getJointTrip(tripId)
    }

    override suspend fun getTrackOrder(tripId: Long?): TrackOrder? {
        return tripId?.let { localDataSource.getTrackOrder(it) }
    }

    override suspend fun saveTrips(trips: List<Trip>?, cityId: Int?) {
        // Trips of a type whose object is not the matching class are dropped by the cast; statuses
        // are saved even when none match, joint trips only when some do, and a null list saves
        // nothing.
        trips?.filter { it.getType() == TripType.COMMON_TRIP }
            ?.mapNotNull { it as? Status }
            ?.let { localDataSource.saveStatuses(it, cityId) }

        trips?.filter { it.getType() == TripType.SHORT_JOINT_TRIP }
            ?.mapNotNull { it as? ShortJointTrip }
            ?.takeIf { it.isNotEmpty() }
            ?.let { localDataSource.saveJointTrips(it) }
    }

    override suspend fun saveTrackOrder(details: TrackOrder?) {
        details?.let { localDataSource.saveTrackOrder(it) }
    }

    override suspend fun deleteTrip(tripId: Long): Boolean {
        localDataSource.getStatus(tripId)?.let {
            // Statuses are removed by the string form of their id, joint trips by the object
            // itself.
            return localDataSource.removeById(it.getId().toString())
        }
        
        localDataSource.getJointTrip(tripId)?.let {
            return localDataSource.removeJointTrip(it)
        }
        return false
    }

    override suspend fun clearAllTrips() {
        deleteTripsByType(arrayOf(TripType.COMMON_TRIP, TripType.SHORT_JOINT_TRIP))
    }

    suspend fun deleteTripsByType(types: Array<TripType>) {
        var needsRefresh = false
        // Types other than these two are ignored, and a repeated type clears its store again.
        for (type in types) {
            when (type) {
                TripType.COMMON_TRIP -> {
                    localDataSource.clearHistory()
                    needsRefresh = true
                }
                TripType.SHORT_JOINT_TRIP -> {
                    localDataSource.clearJointTrips()
                    needsRefresh = true
                }
                else -> {}
            }
        }
        if (needsRefresh) {
            memoryCache.clear("Trips")
        }
    }

    override suspend fun countTrips(baseId: Int?): Int {
        return localDataSource.countByBase(baseId).toInt() +
                localDataSource.getVersion2().toInt()
    }

    override fun getTripTimestamp(baseId: Int): Long? {
        return localDataSource.getLastSyncTime(baseId)
    }

    override suspend fun updateBaseTimestamp(baseId: Int, timestamp: Long?): Boolean {
        return localDataSource.updateBaseTimestamp(baseId, timestamp)
    }

    override suspend fun clearTrips() {
        localDataSource.clearAllCache()
    }

    override suspend fun deleteTripsByBase(baseId: Int) {
        localDataSource.removeBase(baseId)
    }

    /**
     * A trip counts as tracked exactly when a track order is stored for its id.
     */
    override suspend fun isTripTracked(tripId: Long): Boolean = localDataSource.getTrackOrder(tripId) != null
}
