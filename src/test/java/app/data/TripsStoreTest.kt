/*
 * Drives TripsInteractorImpl over a database and a server whose getTrips answers from serverTrips,
 * or throws IOException while serverTrips is null. The tests check how server lists, saved status
 * changes and deletions land in the store. They also check how a fresh interactor reads the stored
 * trips back when the server cannot answer.
 */
package app.data

import org.robolectric.RuntimeEnvironment
import app.interactor.TripsInteractorImpl
import cache.MemoryCache
import com.priravik.priravik.api.PriravikApi
import com.priravik.priravik.data.NewLocalDataSourceImpl
import com.priravik.priravik.data.room.AppDatabase
import com.priravik.priravik.struct.TripsResponse
import com.priravik.priravik.struct.status.Status
import kotlinx.coroutines.runBlocking
import network.NetworkManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TripsStoreTest {
    private val context = RuntimeEnvironment.getApplication()
    private val db = AppDatabase.create(context, null)
    /**
     * null makes the server throw; an empty list is a real, empty answer.
     */
    private var serverTrips: List<Status>? = emptyList()
    private val server = object : PriravikApi by noServer {
        override suspend fun getTrips(archiveOrderDate: Long?) =
            serverTrips?.let { TripsResponse(true, null, it, null) } ?: throw java.io.IOException("offline")
    }

    /**
     * Every trip gets baseId 1; the creation timestamp defaults to the id.
     */
    private fun status(id: Long, code: String, created: Long = id) =
        Status().apply { this.id = id; baseId = 1; statusCode = code; createTimestamp = created }

    /**
     * Each call builds a new MemoryCache, so a second store sees only what the database holds.
     */
    private fun store() = TripsInteractorImpl(server, TripsRepositoryImpl(NewLocalDataSourceImpl(db), MemoryCache()), NetworkManager(context))

    @After
    fun close() = db.close()

    @Test
    fun serverTripsAreStoredAndPushedChangesReplaceThem() = runBlocking {
        // Trip 1 is closed and older (100), and trip 2 is active and newer (200), so both ordering
        // rules put 2 before 1.
        serverTrips = listOf(status(1, "CLOSED_DONE", 100), status(2, "DRIVER_SET", 200))
        val trips = store()
        // active first, then the newest
        assertEquals(listOf(2L, 1L), trips.getTrips(force = true).map { it.getId() })

        // the socket pushes a new status of trip 2, then drops trip 1
        trips.saveTrips(listOf(status(2, "CLOSED_CANCEL", 200)), updateExisting = true)
        // With updateExisting the pushed CLOSED_CANCEL overwrites DRIVER_SET, so trip 2 is no
        // longer active.
        assertEquals(false, trips.isTripActive(2))
        trips.deleteTrip(1)
        assertEquals(listOf(2L), trips.getTripIds())

        // without updateExisting a stored trip is kept as it is
        trips.saveTrips(listOf(status(2, "DRIVER_SET", 200)), updateExisting = false)
        // The stored CLOSED_CANCEL survives a save without updateExisting, so trip 2 stays
        // inactive.
        assertEquals(false, trips.isTripActive(2))
    }

    @Test
    fun anActiveTripTheServerNoLongerListsIsDroppedAndTheCacheOutlivesTheServer() = runBlocking {
        serverTrips = listOf(status(1, "DRIVER_SET"), status(2, "ENTERED"))
        // The first store saves two active trips, 1 and 2.
        store().getTrips(force = true)
        serverTrips = listOf(status(2, "DRIVER_SET"))
        val trips = store()
        // The second forced load drops trip 1, even though it was stored as active, because the
        // server no longer lists it.
        assertEquals(listOf(2L), trips.getTrips(force = true).map { it.getId() })
        assertEquals(true, trips.hasPendingTrip(false))

        // a new store (next start) without the server reads the stored trips
        serverTrips = null
        // The server now throws, so every read below must come from the database.
        val offline = store()
        assertEquals(listOf(2L), offline.getTrips().map { it.getId() })
        assertEquals(listOf(2L), offline.getActiveTrips().map { it.getId() })
        offline.clear()
        // After clear, trip 2 is no longer found in the store.
        assertNull(offline.findTrip(2))
    }
}
