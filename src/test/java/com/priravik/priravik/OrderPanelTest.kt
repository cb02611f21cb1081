package com.priravik.priravik

import android.view.ViewGroup
import android.widget.TextView
import com.priravik.priravik.api.StandIn
import com.priravik.priravik.feature.joint_trip.JointTripActivity
import com.priravik.priravik.feature.joint_trip.JointTripInfoActivity
import com.priravik.priravik.feature.trip.TripActivity
import com.priravik.priravik.ui.widgets.PriceTextAccentButton
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * Ordering from the order panel over the map, the flow that the remote config's
 * `needShowNewDesignForCreateOrderScreen=2` chooses, as a new rider does it from the start; and the
 * joint trips the panel offers for a route to another city.
 */
@RunWith(RobolectricTestRunner::class)
class OrderPanelTest {

    companion object {
        /** Read when the app builds its container, before each test. */
        @JvmStatic @BeforeClass
        fun panelFlow() {
            System.setProperty("priravik.remoteConfig", "needShowNewDesignForCreateOrderScreen=2")
        }

        @JvmStatic @AfterClass
        fun formFlow() {
            System.clearProperty("priravik.remoteConfig")
        }
    }

    private val app = RuntimeEnvironment.getApplication()
    private val standIn = StandIn(app)
    private val phone = "7906" + (1_000_000..9_999_999).random()

    @Test
    @Config(qualifiers = "w360dp-h640dp") // the start command's screen
    fun `the map pin gives the pickup and offers a stop, the search the destination, the payment panel the card, the wheel a later time, and Order places the trip`() {
        val host = AppHost(app)
        host.startAsNewRider(phone)
        // with the pickup alone, the map offers a stop (the server's tariffs take up to 5 points)
        listOf(
            "wait:Old Town Museum", "wait:bMyLocation", "tap:rpvTo", "wait:search_bar", "type:search_bar=Airport", "wait:Airport Departures", "tap:Airport Departures",
            "wait:Comfort", "tap:Comfort", "wait:1000", "tap:bPayment", "wait:Card", "tap:Card", "wait:1000", "tap:bTime", "wait:Order in advance", "tap:OK", "wait:1000"
        ).forEach(host::step)
        assertEquals("Card", (host.find("bPayment") as TextView).text.toString())
        assertNotEquals("Now", (host.find("bTime") as TextView).text.toString())
        // the order button lies within the window, above the tabs
        val (order, tabs) = listOf("bOrder", "bottom_navigation").map { host.find(it) }
        val (orderAt, tabsAt) = listOf(order, tabs).map { IntArray(2).also(it::getLocationInWindow)[1] }
        assertTrue("the order button is shown above the tabs", order.height > 0 && orderAt + order.height <= tabsAt && tabsAt < host.current.window.decorView.height)
        assertEquals("its label shows once", "Order", ((order as ViewGroup).getChildAt(0) as TextView).text.toString())
        listOf("tap:bOrder", "wait:Attention", "tap:Next").forEach(host::step)
        host.waitUntil("the trip screen") { host.current is TripActivity }
        val trip = StandIn.server.backend.tripsOf(phone).single()
        assertEquals(listOf("Old Town Museum", "Airport Departures"), trip.route!!.asJsonArray.map { it.asJsonObject["name"].asString })
        assertEquals("[2]", trip.tariffIds.toString())
        assertEquals(1, trip.paymentMethodId)
        assertTrue(trip.date!! > System.currentTimeMillis())
    }

    /**
     * As a new rider, from the panel's joint trips to [city] (at its place found by [query]) through their search to
     * the screen of the first departure still to come (the day's earlier ones have left), with [booked] seats of the
     * rider's on it.
     */
    private fun openJointTrip(host: AppHost, query: String, city: String, booked: Int = 0): server.JointTrip {
        host.startAsNewRider(phone)
        listOf(
            "wait:Old Town Museum", "tap:rpvTo", "wait:search_bar", "type:search_bar=$query", "wait:$city", "tap:$city",
            "wait:Joint trips found: 2", "tap:vJointTrips"
        ).forEach(host::step)
        host.waitUntil("the joint trips' search") { host.current is JointTripActivity }
        val first = StandIn.server.backend.jointTrips.values.filter { city.endsWith(it.to.name) && it.departure.isAfter(LocalDateTime.now()) }
            .minBy { it.departure }
        if (booked > 0) first.bookings[phone] = booked
        // each found trip is titled with its route, and tells when it leaves and its free seats
        val leaves = "Leaves ${first.departure.format(DateTimeFormatter.ofPattern("dd.MM HH:mm"))}, free seats: ${first.freeSeats()}"
        listOf("wait:bSearch", "tap:bSearch", "wait:${first.route()}", "tap:$leaves").forEach(host::step)
        host.waitUntil("the trip's screen") { host.current is JointTripInfoActivity }
        return first
    }

    @Test
    fun `the chosen category tapped again opens its tariffs with the price for the route, and a pick there closes it`() {
        val host = AppHost(app)
        host.startAsNewRider(phone)
        listOf(
            "wait:Old Town Museum", "tap:rpvTo", "wait:search_bar", "type:search_bar=Airport", "wait:Airport Departures", "tap:Airport Departures",
            "wait:Comfort", "tap:Comfort", "wait:1000", "tap:Comfort", "wait:rvTariffs"
        ).forEach(host::step)
        val price = host.find("tariff_price") as TextView
        host.waitUntil("the tariff's price") { price.isShown }
        // the order button's price for the same route and tariff ("Comfort: 393 RUB")
        assertEquals((host.find("bOrder") as PriceTextAccentButton).priceTitleText.toString().substringAfter(": "), price.text.toString())
        host.step("tap:tariff_title")
        host.waitUntil("the panel closed by the pick") { runCatching { host.find("rvTariffs") }.isFailure }
    }

    @Test
    fun `a route to another city offers joint trips, whose search lists them, and the rider books two seats on one`() {
        val host = AppHost(app)
        val first = openJointTrip(host, "Southbay", "Southbay Seafront, Southbay")
        listOf("wait:Free seats: 4", "tap:bBook", "wait:2 seat(s)", "tap:2 seat(s)").forEach(host::step)
        host.waitUntil("the booking") { host.current is JointTripActivity }
        // the screen's message comes in while the test runs, not in the next one's setup
        host.step("wait:1000")
        assertEquals(2, first.bookings[phone])
        assertEquals(2, first.freeSeats())
    }

    @Test
    fun `a joint trip abroad asks for the rider's full name, which goes to the profile, then books`() {
        val host = AppHost(app)
        val trip = openJointTrip(host, "Eastfield", "Eastfield Bus Station, Eastfield")
        listOf("wait:Free seats: 4", "tap:bBook", "wait:etSurname", "type:etName=Ann", "type:etSurname=Lee", "tap:btnAction",
            "wait:1 seat(s)", "tap:1 seat(s)").forEach(host::step)
        host.waitUntil("the booking") { host.current is JointTripActivity }
        assertEquals("Lee", StandIn.server.backend.accounts.getValue(phone).surname)
        assertEquals(1, trip.bookings[phone])
    }

    @Test
    fun `the rider leaves a booked joint trip from its screen`() {
        val host = AppHost(app)
        val trip = openJointTrip(host, "Southbay", "Southbay Seafront, Southbay", booked = 2)
        listOf("wait:bLeave", "tap:bLeave", "wait:Your booking is cancelled").forEach(host::step)
        host.waitUntil("the trip free to book again") { host.find("bBook").isEnabled && !host.find("bLeave").isShown }
        assertNull(trip.bookings[phone])
    }

    @Test
    fun `the rider calls the driver of a booked joint trip`() {
        val host = AppHost(app)
        val trip = openJointTrip(host, "Southbay", "Southbay Seafront, Southbay", booked = 1)
        listOf("wait:Pavel", "tap:bCall", "wait:Connecting you with Pavel, your driver").forEach(host::step)
        assertEquals(listOf(phone to "call"), trip.calls)
        // the departure is the other tests' too
        trip.bookings.remove(phone)
    }
}
