/*
 * Covers ordering through the order form as a new rider and what follows on the trip screen, with
 * each test driving the screens through AppHost's text steps. Each test orders through
 * `orderFromTheForm`, then moves the server's trip on with `stepTrip`, one status per call, and
 * waits on the screen for each status before the next step. The checks read the server's backend
 * records (trips, messages, the trip's extra data with its review, price, calls and fee) and the
 * app's own graph. The trip returned by the form is read again after each action and shows the new
 * status, so it follows the server's state.
 */
package com.priravik.priravik

import android.view.KeyEvent
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.SeekBar
import android.widget.TextView
import com.priravik.priravik.api.StandIn
import com.priravik.priravik.feature.main.MainActivityV2
import com.priravik.priravik.feature.trip.TripActivity
import com.priravik.priravik.struct.status.Status
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import server.Trip
import server.driverSays
import server.extra
import server.offer
import utils.OfferNotifier
import kotlinx.coroutines.runBlocking

/**
 * Ordering through the order form, as a new rider does it from the start (the start command's host), then
 * the trip screen following the trip to its end and the rider's review.
 */
@RunWith(RobolectricTestRunner::class)
class OrderFormTest {

    private val app = RuntimeEnvironment.getApplication()
    private val standIn = StandIn(app)
    /**
     * Eleven digits with a random tail, for a fresh account in each test instance.
     */
    private val phone = "7903" + (1_000_000..9_999_999).random()

    /** Logs in as a new rider and orders from the form, up to the trip screen; the server's trip. */
    private fun orderFromTheForm(host: AppHost): Trip = host.orderFromTheForm(phone, listOf("type:etComment=Gate 2", "wait:1500", "tap:Comfort", "tap:Child seat"))

    @Test
    fun `a new rider picks the pickup and destination by search, a comment and the Comfort tariff, accepts the carrier's terms, follows the trip on its screen and reviews it`() {
        val host = AppHost(app)
        val trip = orderFromTheForm(host)
        // The first status a new order has on the server, before any `stepTrip`.
        assertEquals(Status.ENTERED, trip.statusCode)
        // Route points in order: the pickup first, then the destination.
        assertEquals(listOf("Central Station", "Airport Departures"), trip.route!!.asJsonArray.map { it.asJsonObject["name"].asString })
        // Tapping Comfort on the form sends tariff 2, so the list prints as "[2]".
        assertEquals("[2]", trip.tariffIds.toString())
        assertEquals("Gate 2", trip.comment)

        // The trip screen follows the trip as the server moves it on.
        host.step("wait:Looking for a car")
        // The order of statuses matters: each `stepTrip` moves one status on, and the prefix match
        // leaves room for whatever the screen adds after it.
        listOf("The driver is on the way", "The driver is waiting for you", "On the way", "The trip is over").forEach { status ->
            StandIn.server.stepTrip(trip.id)
            host.waitUntil(status) { (host.find("tripStatus") as TextView).text.startsWith(status) }
        }
        // the driver's card: name, car and plate
        listOf(trip.driverName!!, trip.carInfo!!, trip.plate!!.getValue("number")).forEach { host.step("wait:$it") }
        // The finished trip asks for a review: a like, then the review screen's Done.
        listOf("wait:How was the ride?", "tap:positive_button", "wait:DONE", "tap:DONE").forEach(host::step)
        // The review is sent asynchronously, so this polls until the server has one.
        host.waitUntil("the review") { StandIn.server.backend.extra(trip.id).review != null }
        assertEquals(true, StandIn.server.backend.extra(trip.id).review!!["like"])

        // Repeat orders the same route again, through the carrier's terms, and the new trip opens on its screen
        listOf("wait:Repeat", "tap:Repeat", "wait:Next", "tap:Next", "wait:Attention", "tap:Next").forEach(host::step)
        // `tripsOf` lists the rider's trips in order, so once there are two, `last()` below is the
        // repeated one.
        host.waitUntil("the repeated trip") { StandIn.server.backend.tripsOf(phone).size == 2 && host.current is TripActivity }
        val again = StandIn.server.backend.tripsOf(phone).last()
        assertEquals(trip.route, again.route)
        // at its end, Return trip fills the form with the route reversed, under its order button's one label
        repeat(4) { StandIn.server.stepTrip(again.id) }
        // Four steps take the new trip from searching to over, the same four statuses the first
        // trip went through, so Return trip shows.
        listOf("wait:Return trip", "tap:Return trip", "wait:Next", "tap:Next").forEach(host::step)
        host.waitUntil("the main screen") { host.current is MainActivityV2 }
        listOf("wait:Airport Departures", "wait:Central Station").forEach(host::step)
        // The route reversed, read from the app's order repository; a point may be null, hence
        // `it?.name`.
        assertEquals(listOf("Airport Departures", "Central Station"), standIn.graph.orderRepository.order.route.map { it?.name })
        // The order button is a group whose first child holds its label.
        assertEquals("Order", ((host.find("bCreateOrder") as ViewGroup).getChildAt(0) as TextView).text.toString())
        // Zero means FLAG_NOT_TOUCHABLE is cleared on the main screen's window.
        assertEquals("the screen takes touches", 0, host.current.window.attributes.flags and WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }

    @Test
    fun `the rider cancels the searching trip with a reason, and is neither told no driver was found nor asked for a review`() {
        val host = AppHost(app)
        val trip = orderFromTheForm(host)
        listOf("wait:Looking for a car", "tap:cancelTripPanel", "wait:My plans changed", "tap:My plans changed", "wait:The trip is cancelled").forEach(host::step)
        // Read after the cancel, the same trip object shows the closed status.
        assertEquals(Status.CLOSED_CANCEL, trip.statusCode)
        host.step("wait:1000")
        // A failed `find` is taken as the text being absent from the screen.
        assertTrue(runCatching { host.find("No driver was found") }.isFailure)
        // A missing button counts as not shown.
        assertFalse(runCatching { host.find("positive_button").isShown }.getOrDefault(false))
    }

    @Test
    fun `with the driver on the way, cancelling shows the fee, and the rider cancels paying it`() {
        val host = AppHost(app)
        val trip = orderFromTheForm(host)
        StandIn.server.stepTrip(trip.id)
        host.waitUntil("the driver on the way") { (host.find("tripStatus") as TextView).text.startsWith("The driver is on the way") }
        // The fee of 100 appears in the confirm button's label, and tapping it cancels.
        listOf("tap:cancelTripPanel", "wait:Cancel the trip?", "tap:Cancel and pay 100", "wait:The trip is cancelled").forEach(host::step)
        assertEquals(Status.CLOSED_CANCEL, trip.statusCode)
        // The server records that the rider accepted the fee.
        assertTrue(StandIn.server.backend.extra(trip.id).feeAccepted)
    }

    @Test
    fun `the rider writes to the assigned driver in the chat, an empty message is refused, and the driver's answer shows`() {
        val host = AppHost(app)
        val trip = orderFromTheForm(host)
        StandIn.server.stepTrip(trip.id)
        // Tapping send with an empty field shows "Enter a message" and sends nothing.
        listOf("wait:openChatPanel", "tap:openChatPanel", "wait:chat_send", "tap:chat_send", "wait:Enter a message").forEach(host::step)
        listOf("type:chat_message=I'm at gate 2", "tap:chat_send", "wait:1500").forEach(host::step)
        // `single()` also proves the empty tap sent nothing to the server.
        assertEquals("I'm at gate 2", StandIn.server.backend.messages[trip.id]?.single()?.get("text"))
        StandIn.server.backend.driverSays(trip.id, "I see you")
        host.step("wait:I see you")
    }

    @Test
    fun `once the rider has opened the chat and come back, the trip screen still follows the trip to its end and asks for the review`() {
        val host = AppHost(app)
        val trip = orderFromTheForm(host)
        StandIn.server.stepTrip(trip.id)
        listOf("wait:openChatPanel", "tap:openChatPanel", "wait:chat_send", "back").forEach(host::step)
        host.waitUntil("back on the trip") { host.current is TripActivity }
        listOf("The driver is waiting for you", "On the way", "The trip is over").forEach { status ->
            StandIn.server.stepTrip(trip.id)
            host.waitUntil(status) { (host.find("tripStatus") as TextView).text.startsWith(status) }
        }
        host.step("wait:How was the ride?")
    }

    @Test
    fun `while the car is searched for, the rider speeds the search up at a price set by hand, then takes a driver's offer`() {
        val host = AppHost(app)
        val trip = orderFromTheForm(host)
        val price = StandIn.server.backend.extra(trip.id).price
        // the speed-up panel opens in automatic mode; the rider turns it off and moves the slider three steps of 10 up
        listOf("wait:Looking for a car", "tap:speedUpButton", "wait:bOk", "tap:sMode", "wait:sbPrice").forEach(host::step)
        // With an increment of 1 each key press moves the slider one step, which is 10 in price.
        val slider = (host.find("sbPrice") as SeekBar).apply { keyProgressIncrement = 1 }
        // Three presses: for a price of 500, the expected price becomes 530.
        repeat(3) { slider.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT)) }
        listOf("tap:bOk", "wait:1500").forEach(host::step)
        // A delta of zero, so the price must match exactly.
        assertEquals(price + 30.0, StandIn.server.backend.extra(trip.id).price, 0.0)
        // `offer` suspends, so it runs inside runBlocking.
        runBlocking { StandIn.server.backend.offer(trip.id, "Maria") }
        host.step("wait:Accept")
        // The notifier must be playing the new-offer sound while the offer shows.
        assertEquals("the offer sounds", OfferNotifier.NotificationType.NEW_OFFER, standIn.graph.offerNotifier.currentType())
        listOf("tap:Accept", "wait:Maria is on the way").forEach(host::step)
        assertEquals("DRIVER_SET", trip.statusCode)
    }

    @Test
    fun `a speed-up panel that the system makes anew with its screen closes, as nothing would take the rider's choice`() {
        val host = AppHost(app)
        orderFromTheForm(host)
        listOf("wait:Looking for a car", "tap:speedUpButton", "wait:bOk").forEach(host::step)
        // The activity is destroyed and made again, as the system does; the rebuilt panel must not
        // stay open.
        host.recreate()
        host.step("wait:1000")
        assertFalse(runCatching { host.find("bOk").isShown }.getOrDefault(false))
    }

    @Test
    fun `the rider calls the assigned driver, and the server connects the call`() {
        val host = AppHost(app)
        val trip = orderFromTheForm(host)
        StandIn.server.stepTrip(trip.id)
        // The rider picks the driver as the one to call, confirms with OK, then the test gives the
        // call a second to reach the server.
        listOf("wait:callDriverPanel", "tap:callDriverPanel", "wait:Driver", "tap:Driver", "wait:OK", "tap:OK", "wait:1000").forEach(host::step)
        // Exactly one call, to the driver.
        assertEquals(listOf("driver" to "call"), StandIn.server.backend.extra(trip.id).calls)
    }

    @Test
    fun `the rider picks the card among the form's payment methods, and the order goes with it`() {
        val host = AppHost(app)
        // The extra steps wait for the form to load, then open the payment picker and pick the
        // card before ordering.
        val trip = host.orderFromTheForm(phone, listOf("wait:1500", "tap:bPayment", "wait:Card", "tap:Card", "wait:1000"))
        val card = StandIn.server.backend.accounts.getValue(phone).paymentMethods.single { it["type"] == "Card" }
        // The order must carry the id of the account's only card method.
        assertEquals(card["id"], trip.paymentMethodId)
    }
}
