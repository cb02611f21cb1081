/*
 * Tests joint trips over StandIn and the graph's jointTripInteractor, inside runBlocking.
 * `waitFor` is the suspending wait: it idles the main looper between checks and fails after 10 s.
 * `signIn` takes a fresh phone through code, confirmation and auth, then waits for the WebSocket
 * on both ends. The first test searches while signed out, signs in, books 3 seats, sees the trip
 * arrive among the rider's trips, is refused an overbooking and a second leave, and gets the seats
 * back. The second test covers an empty one-city search, an unknown id and the search form's check
 * that both ends differ.
 */
package com.priravik.priravik.feature.joint_trip

import android.os.Bundle
import android.os.Looper
import com.priravik.priravik.api.StandIn
import com.priravik.priravik.struct.RoutePointResponse
import com.priravik.priravik.struct.SendCodeType
import com.priravik.priravik.struct.route_meta.RoutePoint
import java.util.Calendar
import java.util.Date
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Joint trips: search between two cities, the results screen's model, booking and leaving seats. */
@RunWith(RobolectricTestRunner::class)
class JointTripTest {

    private val context = RuntimeEnvironment.getApplication()
    private val app = StandIn(context)
    private val joint = app.graph.jointTripInteractor
    /**
     * A random seven-digit suffix gives each test instance its own number on StandIn.server, which
     * is reached through the class rather than an instance.
     */
    private val phone = "7904" + (1_000_000..9_999_999).random()

    // Northport to Southbay (the stand-in's cities), tomorrow morning.
    private fun point(latitude: Double, longitude: Double) =
        RoutePoint(null, RoutePointResponse().also { it.latitude = latitude; it.longitude = longitude })
    private val route = listOf(point(59.93, 30.33), point(45.04, 38.98))
    /**
     * Tomorrow at hour 6; minutes and seconds keep the current clock's values.
     */
    private val tomorrow: Date = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, 1); set(Calendar.HOUR_OF_DAY, 6) }.time

    /**
     * Suspends with delay instead of sleeping, so other coroutines in the runBlocking loop keep
     * running between checks. The condition may itself suspend. On timeout, `check` throws
     * IllegalStateException naming `what`.
     */
    private suspend fun waitFor(what: String, condition: suspend () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idle()
            delay(20)
        }
    }

    private suspend fun signIn() {
        // The token from the code response goes onto the current user, and the code the server
        // recorded for this phone confirms it.
        val code = app.auth.requestCode(null, phone, SendCodeType.CodeType.Sms, true, false, null)!!
        val user = app.auth.getCurrentUser().also { it.phone = phone; it.setCode(code.token) }
        app.auth.confirmAuthKey(user, SendCodeType.CodeType.Sms, null, StandIn.server.backend.codes.getValue(phone).code)
        // The auth job is joined so the session is set up before the socket check.
        app.auth.auth(null, "manual")!!.join()
        waitFor("the connection") { app.webSocketService.isConnected() && StandIn.server.backend.sockets.isConnected(phone) }
    }

    private fun resultsModel() = ResultsJointTripViewModel(joint, app.auth).apply {
        // The route and date go in under the "extraPoints" and "extraDate" keys. A new model is
        // built each time, so no state is carried from an earlier one.
        init(Bundle().apply { putParcelableArrayList("extraPoints", ArrayList(route)); putSerializable("extraDate", tomorrow) })
    }

    @Test
    fun `a joint trip is found, booked, listed with the rider's trips and left`() = runBlocking {
        // Searching needs no sign-in; choosing a trip does.
        val results = resultsModel()
        results.loadTrips()
        waitFor("the results") { results.results.value != null }
        assertEquals(2, results.results.value!!.size)
        assertEquals(2, joint.estimatePrice(route, tomorrow))
        val found = results.results.value!!.first()
        // Signed out, bookTrip loads no trip info. It only sets `runnables`, which the next two
        // asserts check.
        results.bookTrip(context, found)
        assertNotNull(results.runnables.value)
        assertNull(results.tripInfo.value)

        signIn()
        // A fresh model after sign-in, because the first one is left holding the signed-out
        // runnables.
        val chosen = resultsModel()
        chosen.bookTrip(context, found)
        val info = chosen.tripInfo.value!!
        // Before booking, all 4 seats are free.
        assertTrue(info.canBook == true && info.freeSeats == 4 && info.booked == false)

        // Reserves 3 of the 4 free seats.
        assertTrue(joint.confirmReservedSeats(found.id, 3).success)
        // The booked trip comes over the WebSocket into the rider's trips.
        waitFor("the booked trip") { found.id in app.trips.getTripIds() }
        val booked = joint.getJointTripInfo(found.id)!!
        // 4 free − 3 booked = 1 seat left.
        assertEquals(1, booked.freeSeats)
        assertTrue(booked.booked == true && booked.canBook == false && booked.cancelAvailable == true)
        assertEquals(3, booked.clientInfo!!.bookedSeats)

        // More seats than are free, and leaving twice, are refused.
        assertFalse(joint.confirmReservedSeats(found.id, 5).success)
        assertTrue(joint.leaveJointTrip(found.id).success)
        assertFalse(joint.leaveJointTrip(found.id).success)
        // The first leave returned all 3 seats: 1 + 3 = 4. The second leave was refused and
        // changed nothing.
        assertEquals(4, joint.getJointTripInfo(found.id)!!.freeSeats)
    }

    @Test
    fun `no joint trips within one city, and an unknown trip has no details`() = runBlocking {
        // Both ends lie close to route[0], so the search stays within one city and finds nothing.
        assertTrue(joint.searchJointTrips(listOf(route[0], point(59.95, 30.4)), tomorrow).isEmpty())
        assertNull(joint.getJointTripInfo(-1))
        // The search form refuses the same place at both ends.
        val form = SearchJointTripViewModel(app.auth)
        // The form is initialised before either point is set.
        form.loadInitialState(null)
        val here = RoutePointResponse().also { it.placeId = 101 }
        // Placing the same placeId 101 at index 0 and 1 gives the same place at both ends.
        form.setRoutePoint(context, 0, here)
        form.setRoutePoint(context, 1, here)
        form.confirmRoute(context)
        assertEquals(context.getString(com.priravik.base.R.string.SelectAnotherPointForSharedTrip), form.errorMessage.value)
        // No route is emitted while the error is shown.
        assertNull(form.routeAndDate.value)
    }
}
