/*
 * Checks the live channel: after login and hello the app opens a WebSocket, and trip statuses the
 * server pushes reach the trips store. The test waits for both ends of the connection, then for
 * the first trip list (empty). It places an order over HTTP, waits for the pushed trip with its
 * status and route, and finally waits for the server to record every push as acknowledged.
 */
package com.priravik.priravik.api

import app.model.CalculateParams
import com.priravik.priravik.struct.SendCodeType
import com.priravik.priravik.struct.status.Status
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The live channel: after hello the app connects, and trip statuses the server sends reach the trips store. */
@RunWith(RobolectricTestRunner::class)
class WebSocketTest {

    private val app = StandIn(RuntimeEnvironment.getApplication())
    private val phone = "7901" + (1_000_000..9_999_999).random()

    /**
     * Thread.sleep blocks the runBlocking thread, so only work on other threads can advance the
     * condition while it waits.
     */
    private fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(20)
        }
    }

    @Test
    fun `a trip status sent over the WebSocket reaches the trips store`() = runBlocking {
        val code = app.auth.requestCode(null, phone, SendCodeType.CodeType.Sms, true, false, null)!!
        val user = app.auth.getCurrentUser().also { it.phone = phone; it.setCode(code.token) }
        app.auth.confirmAuthKey(user, SendCodeType.CodeType.Sms, null, StandIn.server.backend.codes.getValue(phone).code)
        app.auth.auth(null, "manual")!!.join()

        waitFor("the connection") { app.webSocketService.isConnected() && StandIn.server.backend.sockets.isConnected(phone) }
        // The app's first frame asks for the trip list: none yet.
        waitFor("the trip list") { app.trips.getTripsCount() != null }
        assertEquals(0, app.trips.getTripsCount())

        val order = app.api.makeOrder(CalculateParams.of("route" to listOf(mapOf("address" to "1 Main St", "latitude" to 59.9, "longitude" to 30.3))))
        assertTrue(order.success)
        // The trip comes only from the server's push, not from the makeOrder reply.
        waitFor("the new trip") { order.id in app.trips.getTripIds() }
        val trip = app.trips.findTrip(order.id!!) as Status
        assertEquals(Status.ENTERED, trip.statusCode)
        // single() also fails if the route holds more than one point.
        assertEquals("1 Main St", trip.route.single().address)
        // Every push the app received was acknowledged.
        waitFor("the acks") { phone !in StandIn.server.backend.sockets.unacked.values }
    }
}
