/*
 * Tests the order panel's options screen and price details for a new rider. It reuses
 * OrderPanelTest's class setup, so the app builds its container with the panel flow. Each test
 * logs in through toTheAirport, which leaves the map pin as the pickup and picks the airport as
 * the destination. One test sets an option, a comment and another phone, places the order, and
 * checks that the trip stored on the server carries all three. The other checks the lines of the
 * price details under the order button.
 */
package com.priravik.priravik

import android.widget.TextView
import com.priravik.priravik.api.StandIn
import com.priravik.priravik.feature.trip.TripActivity
import com.priravik.priravik.ui.widgets.PriceTextAccentButton
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The order panel's additional options and its price details, as a new rider uses them from the start. */
@RunWith(RobolectricTestRunner::class)
class OrderPanelOptionsTest {

    /** The panel's flow (as in OrderPanelTest), read when the app builds its container. */
    companion object {
        /**
         * This sets the priravik.remoteConfig system property to
         * needShowNewDesignForCreateOrderScreen=2 before any test in the class runs.
         */
        @JvmStatic @BeforeClass fun panelFlow() = OrderPanelTest.panelFlow()
        /**
         * The property is cleared after the class, so test classes that run later get the form
         * flow again.
         */
        @JvmStatic @AfterClass fun formFlow() = OrderPanelTest.formFlow()
    }

    private val app = RuntimeEnvironment.getApplication()
    private val standIn = StandIn(app)
    /**
     * The random seven-digit suffix gives each test instance its own rider account on the backend.
     */
    private val phone = "7907" + (1_000_000..9_999_999).random()

    /** Logs in as a new rider; the map pin gives the pickup, the search the destination. */
    private fun toTheAirport(host: AppHost) {
        host.startAsNewRider(phone)
        // The one-second pause at the end leaves time for the route's prices to load before the
        // tests read the panel.
        listOf(
            "wait:Old Town Museum", "tap:rpvTo", "wait:search_bar", "type:search_bar=Airport", "wait:Airport Departures", "tap:Airport Departures", "wait:1000"
        ).forEach(host::step)
    }

    @Test
    fun `the rider chooses an option, writes a comment and another phone on the options screen, and the order carries them`() {
        val host = AppHost(app)
        toTheAirport(host)
        listOf(
            "tap:bDetails", "wait:Child seat", "tap:Child seat", "type:commentEdit=Gate 5", "type:phoneEdit=+79005551234", "wait:1500",
            "back", "wait:bOrder", "wait:1000", "tap:bOrder", "wait:Attention", "tap:Next"
        ).forEach(host::step)
        // The backend is read only after the trip screen opens, so the order has been placed by
        // then.
        host.waitUntil("the trip screen") { host.current is TripActivity }
        val trip = StandIn.server.backend.tripsOf(phone).single()
        // options!! fails if the trip stored none. The JSON array is reduced to its ids, and the
        // list must be exactly one entry with id 11.
        assertEquals(listOf(11), trip.options!!.asJsonArray.map { it.asJsonObject["id"].asInt })
        assertEquals("Gate 5", trip.comment)
        assertEquals("+79005551234", trip.otherPhone)
    }

    @Test
    fun `the panel shows the price, and its details the server's lines`() {
        val host = AppHost(app)
        toTheAirport(host)
        val price = host.find("bOrder") as PriceTextAccentButton
        // The price title is tapped only once the details show, because tapping too early would
        // not open them.
        host.waitUntil("the price with details") { price.isDetailsVisible() }
        // The tap targets the button's current price title text, whatever price the server gave.
        listOf("tap:${price.priceTitleText}", "wait:tvPriceDetails").forEach(host::step)
        val lines = (host.find("tvPriceDetails") as TextView).text.lines()
        assertEquals("Pick-up: 99 RUB", lines[0])
        // Together with the check above, this requires exactly a pick-up line followed by one more
        // line.
        assertEquals(2, lines.size)
    }
}
