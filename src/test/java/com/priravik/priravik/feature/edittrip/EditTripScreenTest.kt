package com.priravik.priravik.feature.edittrip

import android.content.Intent
import android.os.Looper
import app.model.CalculateParams
import app.model.PreSaveCheckResult
import com.priravik.priravik.api.StandIn
import com.priravik.priravik.struct.RoutePointResponse
import com.priravik.priravik.struct.SendCodeType
import com.priravik.priravik.struct.status.Status
import java.text.DateFormat
import java.util.Calendar
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The edit screen's jobs (time, payment, pre-save check, price) through EditTripViewModel and the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class EditTripScreenTest {

    private val context = RuntimeEnvironment.getApplication()
    private val app = StandIn(context)
    /**
     * Seven random digits after the prefix keep accounts apart on the shared server.
     */
    private val phone = "7904" + (1_000_000..9_999_999).random()

    private fun point(name: String, lat: Double, lon: Double) =
        RoutePointResponse().apply { this.name = name; address = name; latitude = lat; longitude = lon; cityId = 1 }

    private val station = point("Central Station", 59.93, 30.36)
    private val airport = point("Airport Departures", 59.80, 30.265)

    /**
     * Stops after confirming the code; hello is not run.
     */
    private fun logIn() = runBlocking {
        val code = app.auth.requestCode(null, phone, SendCodeType.CodeType.Sms, true, false, null)!!
        val user = app.auth.getCurrentUser().also { it.phone = phone; it.setCode(code.token) }
        app.auth.confirmAuthKey(user, SendCodeType.CodeType.Sms, null, StandIn.server.backend.codes.getValue(phone).code)
    }

    /**
     * Idles the main looper, where view model coroutines resume, every 20 ms for up to 10 s.
     */
    private fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out: $what" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private fun load(mode: String, tripId: Long? = null): EditTripViewModel {
        val vm = EditTripViewModel(app.graph.tripsInteractor, app.graph.favoritesInteractor, app.graph.editableTripRepository,
            app.graph.tripPriceCalculator, app.graph.paymentsInteractor, app.graph.editableTripInteractor, app.graph.authRepository)
        val intent = Intent().putExtra("extraMode", mode)
        tripId?.let { intent.putExtra("extraTripId", it) }
        vm.onIntent(context, intent)
        // loadingProgress goes false once the intent's trip or favourite has loaded.
        waitFor("loading $mode") { vm.loadingProgress.value == false }
        return vm
    }

    /** What the route screen does: the edited trip with another route; the view model shows it. */
    private fun setRoute(vararg points: RoutePointResponse?) {
        // The clone keeps the repository's current object untouched while the changed copy is
        // saved.
        runBlocking {
            val trip = (app.graph.editableTripRepository.get().value as Status).clone()
            trip.route = points.toMutableList()
            app.graph.editableTripRepository.save(trip)
        }
        // Idling lets work the save posted to the main looper run before the test reads the view
        // model.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun placeTrip(): Long = runBlocking {
        // The order has a single point, so the server's trip route holds one entry.
        app.api.makeOrder(CalculateParams.of("route" to listOf(station))).id!!
    }

    @Test
    fun `a chosen time shows on the time button, and no time shows now`() {
        logIn()
        val vm = load("editTrip", tripId = placeTrip())
        // With no time chosen, the first half of the pair reads "Now".
        assertEquals("Now", vm.routeCalculationLive.value!!.first)
        assertEquals(listOf(true), vm.routeLive.value!!.first.map { it.isFilled() })

        // Two hours ahead with seconds and milliseconds zeroed.
        val date = Calendar.getInstance().apply { add(Calendar.HOUR_OF_DAY, 2); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0) }
        runBlocking { vm.setDate(date, date.time) }
        waitFor("time shown") { vm.routeCalculationLive.value!!.second != null }
        val shown = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(date.time)
        // Both halves equal the SHORT date and SHORT time format of the chosen moment.
        assertEquals(Pair(shown, shown), vm.routeCalculationLive.value)

        // A null time switches back to now; the second half becomes null.
        runBlocking { vm.setDate(date, null) }
        waitFor("now shown") { vm.routeCalculationLive.value!!.second == null }
        assertEquals("Now", vm.routeCalculationLive.value!!.first)
    }

    @Test
    fun `a changed payment method is checked and saved on the server's trip`() {
        logIn()
        val id = placeTrip()
        val vm = load("editTrip", tripId = id)
        // single throws unless exactly one method has type Card.
        val card = runBlocking { app.graph.paymentsInteractor.getPaymentMethods() }.single { it.type == "Card" }
        runBlocking { vm.setPaymentMethod(card) }
        setRoute(station, airport)
        // As after a card was added on the payments screen: the methods reload and the trip's one shows.
        runBlocking { vm.onPaymentMethodsChanged() }
        assertEquals(false, vm.additionalOptionsLive.value)
        assertEquals(card.id, vm.paymentMethodLive.value!!.id)

        runBlocking { vm.saveChanges() }
        // The pre-save check passes, so saving goes on and sends the card to the server.
        assertTrue(vm.paymentMethodsPanel.value is PreSaveCheckResult.Valid)
        assertTrue(vm.successMessageLive.value!!.success)
        assertEquals(card.id, StandIn.server.backend.trips.getValue(id).paymentMethodId)
    }

    @Test
    fun `a trip without a starting point is not saved`() {
        logIn()
        val id = placeTrip()
        val vm = load("editTrip", tripId = id)
        // A null first point stands for a missing pick-up.
        setRoute(null, airport)
        runBlocking { vm.saveChanges() }
        // The check stops the save with a PointHint, so no success message is set and the server's
        // route keeps its one point.
        val check = vm.paymentMethodsPanel.value as PreSaveCheckResult.PointHint
        assertEquals("Choose the pick-up point", check.hint(context))
        assertNull(vm.successMessageLive.value)
        assertEquals(1, StandIn.server.backend.trips.getValue(id).route!!.asJsonArray.size())
    }

    @Test
    fun `a favourite's price details are loaded`() {
        logIn()
        // A new favourite needs no trip id and no placed trip.
        val vm = load("addFavorite")
        setRoute(station, airport)
        // Price details come from the route set just before.
        runBlocking { vm.onPriceDetailsClick() }
        val price = vm.priceDetailsLive.value!!
        assertTrue(price.getHasPrice()!!)
        assertTrue(price.getPriceTitle()!!.invoke(context).isNotEmpty())
    }

    @Test
    fun `a trip that cannot be loaded closes the screen`() {
        // No login and no extraTripId are given, so loading fails and the view model sets
        // successLive, which closes the screen.
        val vm = EditTripViewModel(app.graph.tripsInteractor, app.graph.favoritesInteractor, app.graph.editableTripRepository,
            app.graph.tripPriceCalculator, app.graph.paymentsInteractor, app.graph.editableTripInteractor, app.graph.authRepository)
        vm.onIntent(context, Intent().putExtra("extraMode", "editTrip"))
        waitFor("screen closed") { vm.successLive.value != null }
    }
}
