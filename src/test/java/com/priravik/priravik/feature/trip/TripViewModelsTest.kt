package com.priravik.priravik.feature.trip

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import app.model.CalculateParams
import com.priravik.priravik.api.StandIn
import com.priravik.priravik.feature.chat.ChatEvent
import com.priravik.priravik.feature.chat.ChatViewModelCreator
import com.priravik.priravik.feature.trip.cancel.CancelContract
import com.priravik.priravik.feature.trip.cancel.penalty.CancelTripPenaltyViewModel
import com.priravik.priravik.feature.trip.cancel.penalty.CancelTripResult
import com.priravik.priravik.feature.trip.review.ReviewTripViewModel
import com.priravik.priravik.struct.CancelTripPenaltyInfo
import com.priravik.priravik.struct.KeyValue
import com.priravik.priravik.struct.SendCodeType
import com.priravik.priravik.struct.status.CallContactResponse
import com.priravik.priravik.struct.status.Status
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.driverSays
import server.extra
import server.offer

/** The live trip's jobs through its ViewModels, the app's container and the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class TripViewModelsTest {

    private val context = RuntimeEnvironment.getApplication()
    private val app = StandIn(context)
    private val graph = app.graph
    private val backend = StandIn.server.backend
    private val phone = "7903" + (1_000_000..9_999_999).random()
    /**
     * Set in placeTrip before every test; 0 only until then.
     */
    private var tripId = 0L
    private lateinit var trip: TripViewModel

    /** Waits (running the main looper, where the ViewModels post) until the condition holds. */
    private suspend fun waitFor(what: String, timeout: Long = 10_000, condition: suspend () -> Boolean) {
        // Same polling loop as a plain wait, but it idles the main looper each round; the default
        // 10 s can be raised, as the chat test does.
        val end = System.currentTimeMillis() + timeout
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idle()
            delay(20)
        }
    }

    /**
     * old is captured when next is called, so the wait ends on any non-null value that is not that
     * same object, even an equal one; the !! cannot fail after the wait.
     */
    private suspend fun <T> LiveData<T>.next(what: String, old: T? = value): T {
        waitFor(what) { value != null && value !== old }
        return value!!
    }

    /** Signs in, places a trip and opens it in the trip ViewModel. */
    @Before
    fun placeTrip() = runBlocking {
        val code = app.auth.requestCode(null, phone, SendCodeType.CodeType.Sms, true, false, null)!!
        val user = app.auth.getCurrentUser().also { it.phone = phone; it.setCode(code.token) }
        app.auth.confirmAuthKey(user, SendCodeType.CodeType.Sms, null, backend.codes.getValue(phone).code)
        app.auth.auth(null, "manual")!!.join()
        // Waiting for both ends ensures later server pushes reach the app.
        waitFor("the connection") { app.webSocketService.isConnected() && backend.sockets.isConnected(phone) }
        tripId = app.api.makeOrder(CalculateParams.of("route" to listOf(mapOf("address" to "1 Main St", "latitude" to 59.9, "longitude" to 30.3)))).id!!
        // The order must be in the app's trip list before TripViewModel can load it.
        waitFor("the new trip") { tripId in app.trips.getTripIds() }
        trip = TripViewModel(
            graph.tripsInteractor, graph.auctionInteractor, graph.chatInteractor, graph.ticketsInteractor,
            graph.tripCancelService, graph.api, graph.webSocketService, graph.memoryCache
        )
        // loadTrip returns a nullable job; the test then waits for that job to complete.
        val job = trip.loadTrip(Intent().putExtra("ride_id", tripId))!!
        waitFor("the trip") { job.isCompleted }
        assertEquals(tripId, trip.getTrip().id)
    }

    private suspend fun serverMoves(statusCode: String) {
        backend.trips.getValue(tripId).statusCode = statusCode
        // The app saves each pushed list in its own job, so an older list may land last: push again.
        var pushed = 0L
        waitFor("the trip in $statusCode") {
            // Re-pushes at most once a second; pushed starts at 0, so the first round pushes at
            // once.
            if (System.currentTimeMillis() - pushed > 1_000) backend.sockets.pushTrips(phone).also { pushed = System.currentTimeMillis() }
            trip.getTrip().statusCode == statusCode
        }
    }

    @Test
    fun `cancel with a reason`() = runBlocking {
        // The cancel dialog (CancelContract over CancelReasonsViewModel) lists the trip's reasons.
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        var chosen: KeyValue? = null
        val dialog = CancelContract.newInstance(tripId, object : CancelContract.CancelListener {
            override fun onCancelReasonSelected(item: KeyValue) { chosen = item }
        })
        dialog.show(activity.supportFragmentManager, "cancel_reasons")
        val list = { (dialog.dialog as? AlertDialog)?.listView }
        waitFor("the reasons") { (list()?.adapter?.count ?: 0) == 4 }
        // Clicks the first row with no view, which is enough to reach the listener.
        list()!!.performItemClick(null, 0, 0)
        assertEquals("Waiting too long", chosen!!.value)

        // Still searching: no penalty, so the screen shows the reasons (null info).
        trip.cancelTrip(0)
        waitFor("the cancel info") { trip.cancelLoading().value == false }
        assertNull(trip.cancelReasons().value)

        trip.cancelTrip(chosen!!)
        waitFor("the cancelled trip") { trip.getTrip().statusCode == Status.CLOSED_CANCEL }
        assertEquals("Waiting too long", backend.trips.getValue(tripId).statusText)

        // Error path: cancelling again is refused and the server's message reaches the screen.
        trip.cancelTrip(chosen!!)
        // The error LiveData had no new value before, so next ends on the refusal's message.
        assertEquals("The trip is already over", trip.error().next("the error"))
    }

    @Test
    fun `the call dialog offers the trip's contacts`() = runBlocking {
        // Still searching: the server offers support only, and the tapped contact reaches the screen.
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        var called: Pair<String, Boolean>? = null
        val dialog = call.CallDialog.newInstance(tripId, "driver", object : call.CallDialog.CallDialogListener {
            override fun onCallContact(contact: CallContactResponse, allowPayCommand: Boolean) { called = contact.id to allowPayCommand }
            override fun onChatOpen() {}
        }, false)
        dialog.show(activity.supportFragmentManager, "call_methods")
        val list = { (dialog.dialog as? AlertDialog)?.listView }
        waitFor("the contacts") { (list()?.adapter?.count ?: 0) > 0 }
        // While searching exactly one contact is offered.
        assertEquals(1, list()!!.adapter.count)
        list()!!.performItemClick(null, 0, 0)
        // The tapped contact arrives with id "feedback" and allowPayCommand true.
        assertEquals("feedback" to true, called)
    }

    @Test
    fun `cancel with a penalty confirmed`() = runBlocking {
        serverMoves("DRIVER_SET")
        trip.requestCancelInfo()
        val info = trip.cancelReasons().next("the penalty info")!!
        // The penalty info carries two buttons; the one whose cancel() is true is pressed below.
        assertEquals(2, info.buttons!!.size)

        val penalty = CancelTripPenaltyViewModel(graph.tripCancelService)
        penalty.loadFromIntent(Intent().putExtra("extraPenaltyInfo", info))
        assertEquals("Cancel the trip?", penalty.title.value)
        penalty.actionButtonClick(info.buttons!!.first { it.cancel() == true })
        assertEquals(CancelTripResult.Success, penalty.result.next("the result"))
        // The server must record that the fee was accepted before the trip is cancelled.
        assertTrue(backend.extra(tripId).feeAccepted)

        // The screen's CANCEL_TRIP result then cancels the trip.
        trip.cancelTrip(null)
        waitFor("the cancelled trip") { trip.getTrip().statusCode == Status.CLOSED_CANCEL }

        // Error paths: no penalty info ends the screen as failed, and so does a refused confirmation.
        val noInfo = CancelTripPenaltyViewModel(graph.tripCancelService)
        noInfo.loadFromIntent(Intent())
        // The failure is set synchronously, so value is read without waiting.
        assertEquals(CancelTripResult.Failure, noInfo.result.value)
        val refused = CancelTripPenaltyViewModel(graph.tripCancelService)
        // A button the server does not know, id -1, must be refused.
        refused.actionButtonClick(CancelTripPenaltyInfo.Button(id = -1, code = "cancel_with_fee"))
        assertEquals(CancelTripResult.Failure, refused.result.next("the failure"))
    }

    @Test
    fun `chat message sent and answered`() = runBlocking {
        serverMoves("DRIVER_SET")
        val chat = ChatViewModelCreator(graph).createViewModel(Intent().putExtra("ride_id", tripId))
        // As on the chat screen, which observes it: the chat polls while its screen shows.
        Robolectric.buildActivity(AppCompatActivity::class.java).setup().get().lifecycle.addObserver(chat)
        chat.sendMessage("I am at the entrance")
        // Passing ChatEventReset as the old value makes the wait skip a reset and end on the real
        // send result.
        assertEquals(ChatEvent.ChatEventSent, chat.sendResult.next("the send", ChatEvent.ChatEventReset))
        backend.driverSays(tripId, "Coming in two minutes")
        // The chat polls every 10 s.
        waitFor("the answer", 15_000) { chat.messages.value?.size == 2 }
        assertEquals(listOf("I am at the entrance", "Coming in two minutes"), chat.messages.value!!.map { it.text })

        // Error path: an empty message is refused with the server's reason.
        chat.sendMessage(" ")
        // The cast fails the test if any event other than an error arrives.
        val error = chat.sendResult.next("the error", ChatEvent.ChatEventReset) as ChatEvent.ChatEventError
        assertEquals("Write a message", error.message)
    }

    @Test
    fun `an auction offer accepted`() = runBlocking {
        // The offer is created on the server and must reach the ViewModel over the WebSocket.
        val offer = backend.offer(tripId, "Ivan")
        waitFor("the offer over the WebSocket") { trip.auctionOffers().value?.isNotEmpty() == true }
        val offers = trip.auctionOffers().value!!
        assertEquals(offer["id"], offers.single().id)

        trip.acceptOffer(offers.single().id!!)
        // Accepting the offer should move the trip to DRIVER_SET, with the driver's name in the
        // status text.
        waitFor("the driver") { trip.getTrip().statusCode == "DRIVER_SET" }
        assertEquals("Ivan is on the way", backend.trips.getValue(tripId).statusText)

        // Error path: the offer is gone once accepted.
        trip.acceptOffer(offers.single().id!!)
        // Accepting the same offer again must be refused with the server's message.
        assertEquals("The offer is no longer valid", trip.error().next("the error"))
    }

    @Test
    fun `a review sent`() = runBlocking {
        val review = ReviewTripViewModel(graph.authRepository, graph.tripsInteractor, graph.remoteConfigManager)
        // The Bundle carries the trip id and the like flag under the keys the review screen reads.
        review.loadReviewData(Bundle().apply { putLong("extraTripId", tripId); putBoolean("extraLike", true) })
        review.setSelectedKeys(hashSetOf("polite"))
        review.setComment("Thanks")

        // Error path: the trip isn't over yet.
        review.sendReview()
        // Sending before the trip is closed must fail with the server's reason.
        assertEquals("The trip is not over yet", review.errorLiveData.next("the error"))

        serverMoves("CLOSED")
        trip.reviewTrip(true)
        // reviewTrip(true) must emit the trip id with the like flag, which the review screen opens
        // with.
        assertEquals(Pair(tripId, true), trip.reviewTrip().next("the review screen"))
        review.sendReview()
        // Any success value ends the wait; the server's stored review is checked next.
        review.successLiveData.next("the success")
        assertEquals(true, backend.extra(tripId).review!!["like"])
        assertEquals("Thanks", backend.extra(tripId).review!!["comment"])
    }
}
