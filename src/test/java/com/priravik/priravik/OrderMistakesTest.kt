package com.priravik.priravik

import com.priravik.priravik.api.StandIn
import com.priravik.priravik.feature.trip.TripActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import server.extra

/** A new rider's harmless mistakes while ordering, each answered by its message on the screen. */
@RunWith(RobolectricTestRunner::class)
class OrderMistakesTest {

    private val app = RuntimeEnvironment.getApplication()
    private val standIn = StandIn(app)
    /**
     * JUnit makes a new instance for each test, so each test gets its own random number, such as
     * 79041234567, and its own backend trips.
     */
    private val phone = "7904" + (1_000_000..9_999_999).random()

    /** Logs in as a new rider and picks the pickup by search on the order form. */
    private fun pickThePickup(host: AppHost) {
        host.startAsNewRider(phone)
        listOf("wait:Address", "tap:Address", "wait:search_bar", "type:search_bar=Station", "wait:Central Station", "tap:Central Station")
            .forEach(host::step)
    }

    @Test
    fun `an order with no destination is not placed, and the form asks for the destination`() {
        val host = AppHost(app)
        pickThePickup(host)
        // This pause gives the prompt time to appear if it were shown without a tap. find fails on
        // a missing view, so a failed runCatching means the prompt is absent before the order
        // button is pressed.
        host.step("wait:1500")
        assertTrue(runCatching { host.find("Choose the destination") }.isFailure)
        listOf("tap:bCreateOrder", "wait:Choose the destination").forEach(host::step)
        // Besides the prompt, the backend must hold no trip for this phone at all.
        assertTrue(StandIn.server.backend.tripsOf(phone).isEmpty())
    }

    @Test
    fun `speeding up a search that a driver took meanwhile is refused, and the server's message shows`() {
        val host = AppHost(app)
        pickThePickup(host)
        listOf(
            "wait:Address", "tap:Address", "wait:search_bar", "type:search_bar=Airport", "wait:Airport Departures", "tap:Airport Departures",
            "wait:1500", "tap:bCreateOrder", "wait:Attention", "tap:Next"
        ).forEach(host::step)
        host.waitUntil("the trip screen") { host.current is TripActivity }
        // single() fails unless the order produced exactly one trip.
        val trip = StandIn.server.backend.tripsOf(phone).single()
        // The price is read before speeding up, as the baseline for the final check.
        val price = StandIn.server.backend.extra(trip.id).price
        listOf("wait:Looking for a car", "tap:speedUpButton", "wait:bOk").forEach(host::step)
        // The server moves the trip on while the confirm dialog is open, so the driver is taken
        // before OK is tapped.
        StandIn.server.stepTrip(trip.id)
        listOf("tap:bOk", "wait:The trip already has a driver").forEach(host::step)
        // A delta of 0.0 demands an exactly unchanged price, which shows the refused speed-up
        // charged nothing.
        assertEquals(price, StandIn.server.backend.extra(trip.id).price, 0.0)
    }
}
