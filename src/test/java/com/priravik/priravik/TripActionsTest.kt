/*
 * Drives actions on the trip screen after a new rider orders from the form through AppHost, and
 * checks each result in StandIn.server's backend. The companion sets speedUpEnabled=1 in the
 * priravik.remoteConfig property once before the class runs and clears it after the class
 * finishes. orderFromTheForm uses the same form path for every test (comment Gate 2, Comfort,
 * Child seat) and returns the server's Trip, whose fields the waits read again on each poll. The
 * test moves the trip forward itself, with stepTrip or noCarFound, and then waits for the screen
 * or the server to reflect the change.
 */
package com.priravik.priravik

import android.widget.NumberPicker
import android.widget.TextView
import com.priravik.priravik.api.StandIn
import com.priravik.priravik.feature.trip.TripActivity
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import server.Trip
import server.extra
import server.noCarFound

/**
 * From the trip screen, as a new rider does it from the start: editing the trip, changing its price (remote config
 * `speedUpEnabled`), keeping it as a favourite, a ticket about it and a call from it, letting the search go on, the
 * trip's extras.
 */
@RunWith(RobolectricTestRunner::class)
class TripActionsTest {

    // the remote config, read when the app builds its container before each test
    companion object {
        /**
         * BeforeClass runs once, before the first test's app builds its container, so every test
         * in the class sees the property.
         */
        @JvmStatic @BeforeClass fun changePrice() { System.setProperty("priravik.remoteConfig", "speedUpEnabled=1") }
        /**
         * Cleared after the last test so that other test classes start without it.
         */
        @JvmStatic @AfterClass fun noConfig() { System.clearProperty("priravik.remoteConfig") }
    }

    private val app = RuntimeEnvironment.getApplication()
    private val standIn = StandIn(app)
    /**
     * 7905 plus a random seven-digit suffix, so each instance is very likely a new account.
     */
    private val phone = "7905" + (1_000_000..9_999_999).random()

    /** Logs in as a new rider and orders from the form, up to the trip screen; the server's trip. */
    private fun orderFromTheForm(host: AppHost): Trip = host.orderFromTheForm(phone, listOf("type:etComment=Gate 2", "wait:1500", "tap:Comfort", "tap:Child seat"))

    @Test
    fun `the rider changes the trip's payment to the card and its time to a later one on the edit screen and saves them`() {
        val host = AppHost(app)
        val trip = orderFromTheForm(host)
        // Opens the edit screen through rentCarAgreementRow, picks Card as the payment, then
        // accepts the Order in advance dialog with OK.
        listOf("wait:Looking for a car", "tap:rentCarAgreementRow", "wait:bPayment", "wait:1500", "tap:bPayment", "wait:Card", "tap:Card",
            "wait:1000", "tap:bTime", "wait:Order in advance", "tap:OK", "wait:1000").forEach(host::step)
        // The time button must no longer read Now once the later time is chosen.
        assertNotEquals("Now", (host.find("bTime") as TextView).text.toString())
        host.step("tap:bOrder")
        host.waitUntil("back on the trip") { host.current is TripActivity }
        // The account's single Card payment method; its id must become the trip's payment method.
        val card = StandIn.server.backend.accounts.getValue(phone).paymentMethods.single { it["type"] == "Card" }
        assertEquals(card["id"], trip.paymentMethodId)
        // Compared with the clock at the moment of the assertion, so the saved date must still lie
        // in the future after all the waits.
        assertTrue(trip.date!! > System.currentTimeMillis())
    }

    @Test
    fun `when no car was found, Continue lets the search go on longer`() {
        val host = AppHost(app)
        val trip = orderFromTheForm(host)
        host.step("wait:Looking for a car")
        // Makes the server report that no car was found for this trip; runBlocking is needed
        // because noCarFound suspends.
        runBlocking { StandIn.server.backend.noCarFound(trip.id) }
        listOf("wait:No driver was found", "tap:Continue").forEach(host::step)
        // Continue must return the trip's status to ENTERED.
        host.waitUntil("the search going on") { trip.statusCode == "ENTERED" }
        // The server's extra record for the trip must hold waitMinutes 5 after Continue.
        assertEquals(5, StandIn.server.backend.extra(trip.id).waitMinutes)
    }

    @Test
    fun `the trip's Extras add a pet to the ride`() {
        val host = AppHost(app)
        val trip = orderFromTheForm(host)
        listOf("wait:Extras", "tap:Extras", "wait:Pet in the car", "tap:Pet in the car", "tap:OK").forEach(host::step)
        // Polls until the trip's options array holds an entry with id 12, the option the Pet in
        // the car choice must add.
        host.waitUntil("the pet on the server's trip") { trip.options!!.asJsonArray.any { it.asJsonObject["id"].asInt == 12 } }
    }

    @Test
    fun `while the car is searched for, the rider picks a higher price on the price sheet, and the server's trip takes it`() {
        val host = AppHost(app)
        val trip = orderFromTheForm(host)
        listOf("wait:Looking for a car", "tap:speedUpButton", "wait:number_picker_price").forEach(host::step)
        // the sheet offers the price and 10, 20, 30... more: the rider turns the picker to the third
        val price = StandIn.server.backend.extra(trip.id).price
        (host.find("number_picker_price") as NumberPicker).value = 2
        host.step("tap:bOrder")
        host.waitUntil("the new price on the server") { StandIn.server.backend.extra(trip.id).price == price + 30.0 }
    }

    @Test
    fun `the rider keeps the trip as a favourite under a name`() {
        val host = AppHost(app)
        orderFromTheForm(host)
        // Once Saved shows, the server is read straight away, with no further wait.
        listOf("wait:Looking for a car", "tap:favoriteButton", "wait:Ride name", "type:etInput=To the airport", "tap:Add to favourites", "wait:Saved")
            .forEach(host::step)
        // single fails if the account has no favourite or more than one.
        val favorite = StandIn.server.backend.accounts.getValue(phone).favorites.single()
        assertEquals("To the airport", favorite["title"].asString)
    }

    @Test
    fun `on the way, the rider opens a support ticket about the trip`() {
        val host = AppHost(app)
        val trip = orderFromTheForm(host)
        // Three server steps bring the trip to the On the way status that the wait below looks
        // for.
        repeat(3) { StandIn.server.stepTrip(trip.id) }
        host.waitUntil("on the way") { (host.find("tripStatus") as TextView).text.startsWith("On the way") }
        // Opens the panel, picks A trip as the ticket's subject, types the message and sends it.
        listOf("tap:completeTripPanel", "wait:A trip", "tap:A trip", "wait:chat_message", "type:chat_message=The driver took a long way",
            "tap:chat_send").forEach(host::step)
        host.waitUntil("the ticket") { StandIn.server.backend.accounts.getValue(phone).tickets.isNotEmpty() }
        val ticket = StandIn.server.backend.accounts.getValue(phone).tickets.single()
        // The ticket must refer to this trip by its id.
        assertEquals(trip.id, ticket["tripId"])
        // the screen takes the server's answer too (it clears the message), before the next test begins
        host.waitUntil("the message sent") { (host.find("chat_message") as TextView).text.isEmpty() }
    }

    @Test
    fun `from a ticket about the trip, a call to support is logged by the server`() {
        val host = AppHost(app)
        val trip = orderFromTheForm(host)
        repeat(3) { StandIn.server.stepTrip(trip.id) }
        host.waitUntil("on the way") { (host.find("tripStatus") as TextView).text.startsWith("On the way") }
        listOf("tap:completeTripPanel", "wait:A call about a trip", "tap:A call about a trip", "wait:call_company", "tap:call_company",
            "wait:Support", "tap:Support").forEach(host::step)
        // The server's calls for this trip must include the pair feedback, call.
        host.waitUntil("the call logged") { StandIn.server.backend.extra(trip.id).calls.contains("feedback" to "call") }
    }

    @Test
    fun `right after the order the trip screen asks where the rider will wait, and the meet point goes to the server's trip`() {
        val host = AppHost(app)
        val trip = orderFromTheForm(host)
        listOf("wait:etMeetPoint", "type:etMeetPoint=By the fountain", "tap:bMeetDone").forEach(host::step)
        // The meet point becomes the first route point's comment; ?. keeps the wait false while
        // that point has no comment.
        host.waitUntil("the meet point on the server") { trip.route!!.asJsonArray[0].asJsonObject["comment"]?.asString == "By the fountain" }
    }
}
