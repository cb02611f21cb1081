package com.priravik.priravik.feature.services.tracking

import android.content.Context
import android.os.Bundle
import android.os.Looper
import app.di3.TrackingProvidesModule
import app.interactor.ScreenNavigator
import app.interactor.TripFieldsHandlerManagerImpl
import app.model.CalculateParams
import com.priravik.priravik.api.StandIn
import com.priravik.priravik.struct.SendCodeType
import com.priravik.priravik.struct.auction.AuctionOffer
import com.priravik.priravik.struct.status.Status
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * A placed trip followed to its end: the stand-in steps it, WebSocketService saves each state in
 * the trips store, and the tracking presenter hands the service the trips it shows.
 */
@RunWith(RobolectricTestRunner::class)
class LiveTripTest {

    private val context = RuntimeEnvironment.getApplication()
    private val app = StandIn(context)
    private val graph = app.graph
    private val phone = "7903" + (1_000_000..9_999_999).random()

    /** The service's side of the presenter: what it was handed. */
    private val service = object : TripsCallback {
        val updates = CopyOnWriteArrayList<List<Status>?>()
        override val coroutineContext = SupervisorJob() + Dispatchers.Main
        override val isAlive = true
        override val hostContext: Context = context
        override fun onOrdersUpdated(list: List<Status>?) { updates.add(list) }
        override fun onOrdersError(th: Throwable?) {}
        override fun onAuctionOffers(orderId: Long, offers: List<AuctionOffer>?) {}
        override fun onDataReady() {}
        override fun onError(e: Exception?) {}
    }

    // The presenter takes a navigator it never uses.
    private val navigator = object : ScreenNavigator {
        override fun openScreen(screen: String, args: Bundle?) {}
        override fun getScreenData(screen: String): Bundle? = null
        override fun replaceScreen(screen: String, args: Bundle?) {}
        override fun closeScreen(screen: String) {}
    }

    private val tracking = TrackingProvidesModule.provideTrackingService(
        graph.memoryCache, graph.authRepository, graph.tripsInteractor, navigator, graph.auctionInteractor,
        TripFieldsHandlerManagerImpl(graph.api, graph.tariffsInteractor, graph.remoteConfigManager), graph.remoteConfigManager
    ) as TrackingServicePresenterImpl

    // Past one trip poll (10 s): a poll whose list was read before a push and saved after it sets the
    // trip back, and the next poll brings it forward again.
    private suspend fun waitFor(what: String, condition: suspend () -> Boolean) {
        val end = System.currentTimeMillis() + 25_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            // The presenter talks to its view on the main thread.
            shadowOf(Looper.getMainLooper()).idle()
            delay(20)
        }
    }

    private suspend fun signIn() {
        val code = app.auth.requestCode(null, phone, SendCodeType.CodeType.Sms, true, false, null)!!
        val user = app.auth.getCurrentUser().also { it.phone = phone; it.setCode(code.token) }
        app.auth.confirmAuthKey(user, SendCodeType.CodeType.Sms, null, StandIn.server.backend.codes.getValue(phone).code)
        app.auth.auth(null, "manual")!!.join()
        waitFor("the connection") { app.webSocketService.isConnected() && StandIn.server.backend.sockets.isConnected(phone) }
        // The app handles frames concurrently and the presenter keeps the list it read last: the (empty)
        // trip list that answers the app's first frame must be handled before the order, or its reading may
        // land after the new trip's and hide it.
        waitFor("the first trip list") { StandIn.server.backend.sockets.unacked.values.none { it == phone } }
        delay(500)
    }

    @Test
    fun `a placed trip goes from searching to finished in the trips store and the tracking presenter`() = runBlocking {
        signIn()
        tracking.attach(service, CoroutineScope(SupervisorJob() + Dispatchers.IO))
        tracking.initialize(service, null).join()
        tracking.onServiceStarted()
        // Starting the updates polls the trips at once; an order placed meanwhile could be dropped by it.
        waitFor("the first trip poll") { service.updates.isNotEmpty() }

        val route = listOf(mapOf("address" to "1 Main St", "latitude" to 59.9, "longitude" to 30.3), mapOf("address" to "9 Bay Rd", "latitude" to 59.95, "longitude" to 30.4))
        val id = app.api.makeOrder(CalculateParams.of("route" to route)).id!!
        waitFor("the new trip") { tracking.findOrder(id)?.statusCode == Status.ENTERED }

        for (code in listOf("DRIVER_SET", "DRIVER_WAIT", "DOING", "CLOSED")) {
            StandIn.server.stepTrip(id)
            waitFor(code) { (app.trips.findTrip(id) as? Status)?.statusCode == code }
            // The service is handed the trip in its new state.
            waitFor("$code in the service") { service.updates.lastOrNull()?.any { it.id == id && it.statusCode == code } == true }
            val trip = app.trips.findTrip(id) as Status
            when (code) {
                "DRIVER_SET" -> {
                    assertTrue(trip.isDriverOnWay)
                    // The driver comes with car and plate.
                    assertFalse(trip.plate()?.number.isNullOrEmpty() || trip.carInfo().isNullOrEmpty() || trip.driverName.isNullOrEmpty())
                    assertEquals("5", trip.arrivalMinutes())
                    // The car is on the map, north of the pickup.
                    assertTrue(app.api.getTrackOrder(id).latitude!! > 59.9)
                }
                "DRIVER_WAIT" -> assertTrue(trip.isDriverWaiting)
                "DOING" -> assertTrue(tracking.hasActiveOrders())
                "CLOSED" -> assertTrue(trip.isFinished)
            }
        }
        // Over: nothing left to track, and the trip can't move on.
        waitFor("no active trips") { !tracking.hasActiveOrders() }
        assertTrue(runCatching { StandIn.server.stepTrip(id) }.isFailure)
        tracking.onServiceStopped()
    }

    @Test
    fun `offers pushed over the WebSocket reach the auction store, and a cancelled trip stops`() = runBlocking {
        signIn()
        val id = app.api.makeOrder(CalculateParams.of("route" to listOf(mapOf("address" to "1 Main St", "latitude" to 59.9, "longitude" to 30.3)))).id!!
        waitFor("the new trip") { id in app.trips.getTripIds() }

        StandIn.server.backend.sockets.send(phone, "offer", "add", AuctionOffer("offer-$id", id))
        waitFor("the offer") { graph.auctionInteractor.getAuctionOffers().any { it.id == "offer-$id" } }
        StandIn.server.backend.sockets.send(phone, "offer", "del", mapOf("id" to "offer-$id"))
        waitFor("the offer gone") { graph.auctionInteractor.getAuctionOffers().none { it.id == "offer-$id" } }

        assertTrue(app.trips.cancelTrip(id)!!.success)
        waitFor("the cancelled trip") { (app.trips.findTrip(id) as? Status)?.isCanceled == true }
        assertTrue(runCatching { StandIn.server.stepTrip(id) }.isFailure)
        assertFalse(runCatching { StandIn.server.stepTrip(-1) }.isSuccess)
    }
}
