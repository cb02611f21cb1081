package com.priravik.priravik.api

import app.model.CalculateParams
import com.priravik.priravik.struct.SendCodeType
import com.priravik.priravik.struct.status.Status
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Cancelling a trip through the app: the server closes it and the trips store gets CLOSED_CANCEL. */
@RunWith(RobolectricTestRunner::class)
class CancelTripTest {

    private val app = StandIn(RuntimeEnvironment.getApplication())
    private val phone = "7902" + (1_000_000..9_999_999).random()

    /**
     * Polls every 20 ms for up to 10 s. Because delay suspends instead of sleeping, other
     * coroutines on the runBlocking thread keep running between checks.
     */
    private suspend fun waitFor(what: String, condition: suspend () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            delay(20)
        }
    }

    @Test
    fun `a cancelled trip reaches CLOSED_CANCEL in the trips store`() = runBlocking {
        val code = app.auth.requestCode(null, phone, SendCodeType.CodeType.Sms, true, false, null)!!
        val user = app.auth.getCurrentUser().also { it.phone = phone; it.setCode(code.token) }
        // The code to confirm comes from the backend's map of sent codes; getValue throws if no
        // code was requested for this phone.
        app.auth.confirmAuthKey(user, SendCodeType.CodeType.Sms, null, StandIn.server.backend.codes.getValue(phone).code)
        app.auth.auth(null, "manual")!!.join()
        // Both ends must be connected before ordering, or the trip's pushes could be sent before
        // the app listens.
        waitFor("the connection") { app.webSocketService.isConnected() && StandIn.server.backend.sockets.isConnected(phone) }

        val order = app.api.makeOrder(CalculateParams.of("route" to listOf(mapOf("address" to "1 Main St", "latitude" to 59.9, "longitude" to 30.3))))
        val id = order.id!!
        waitFor("the new trip") { id in app.trips.getTripIds() }

        assertTrue(app.trips.cancelTrip(id)!!.success)
        // The safe cast makes a missing or non-Status trip keep polling instead of throwing.
        waitFor("the cancelled trip") { (app.trips.findTrip(id) as? Status)?.statusCode == Status.CLOSED_CANCEL }
        waitFor("the acks") { phone !in StandIn.server.backend.sockets.unacked.values }
    }
}
