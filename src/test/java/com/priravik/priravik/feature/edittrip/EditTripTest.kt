package com.priravik.priravik.feature.edittrip

import android.content.Intent
import android.os.Looper
import app.model.CalculateParams
import com.priravik.priravik.api.StandIn
import com.priravik.priravik.struct.RoutePointResponse
import com.priravik.priravik.struct.SendCodeType
import com.priravik.priravik.struct.status.Status
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Editing a placed trip and favourite trips through EditTripViewModel, the app's container and the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class EditTripTest {

    private val context = RuntimeEnvironment.getApplication()
    private val app = StandIn(context)
    private val phone = "7903" + (1_000_000..9_999_999).random()
    /**
     * A getter, so each use reads the backend's account as it is at that moment.
     */
    private val account get() = StandIn.server.backend.accounts.getValue(phone)

    private fun point(name: String, lat: Double, lon: Double) =
        RoutePointResponse().apply { this.name = name; address = name; latitude = lat; longitude = lon; cityId = 1 }

    private val station = point("Central Station", 59.93, 30.36)
    private val airport = point("Airport Departures", 59.80, 30.265)

    /**
     * Only the code is confirmed; hello is not run.
     */
    private fun logIn() = runBlocking {
        val code = app.auth.requestCode(null, phone, SendCodeType.CodeType.Sms, true, false, null)!!
        val user = app.auth.getCurrentUser().also { it.phone = phone; it.setCode(code.token) }
        app.auth.confirmAuthKey(user, SendCodeType.CodeType.Sms, null, StandIn.server.backend.codes.getValue(phone).code)
    }

    /** A view model that has loaded the screen's intent (the main looper runs until loading ends). */
    private fun load(mode: String, tripId: Long? = null, favoriteId: Long? = null): EditTripViewModel {
        val vm = EditTripViewModel(app.graph.tripsInteractor, app.graph.favoritesInteractor, app.graph.editableTripRepository,
            app.graph.tripPriceCalculator, app.graph.paymentsInteractor, app.graph.editableTripInteractor, app.graph.authRepository)
        val intent = Intent().putExtra("extraMode", mode)
        tripId?.let { intent.putExtra("extraTripId", it) }
        favoriteId?.let { intent.putExtra("extraFavoriteId", it) }
        vm.onIntent(context, intent)
        val end = System.currentTimeMillis() + 10_000
        // Comparing with false also keeps waiting while the value is still null, before loading
        // has started.
        while (vm.loadingProgress.value != false) {
            check(System.currentTimeMillis() < end) { "timed out loading $mode" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return vm
    }

    /** What the route screen does: the edited trip with another route. */
    private fun setRoute(vararg points: RoutePointResponse) = runBlocking {
        val trip = (app.graph.editableTripRepository.get().value as Status).clone()
        trip.route = points.toMutableList()
        app.graph.editableTripRepository.save(trip)
    }

    private fun placeTrip(): Long = runBlocking {
        app.api.makeOrder(CalculateParams.of("route" to listOf(station))).id!!
    }

    @Test
    fun `an edited trip is saved on the server's trip`() {
        logIn()
        val id = placeTrip()
        val vm = load("editTrip", tripId = id)
        // After loading, the repository holds the server's one-point route.
        assertEquals(listOf("Central Station"), (app.graph.editableTripRepository.get().value as Status).route.map { it.name })

        setRoute(station, airport)
        runBlocking { vm.save() }
        assertTrue(vm.successMessageLive.value!!.success)
        // The server's trip now has two route points.
        assertEquals(2, StandIn.server.backend.trips.getValue(id).route!!.asJsonArray.size())
    }

    @Test
    fun `a trip that is over is not changed`() {
        logIn()
        val id = placeTrip()
        val vm = load("editTrip", tripId = id)
        // The trip is cancelled after the view model loaded it, so the save targets a trip the
        // server has closed.
        runBlocking { app.trips.cancelTrip(id) }
        setRoute(station, airport)
        runBlocking { vm.save() }
        assertFalse(vm.successMessageLive.value!!.success)
        // The refused save leaves the server's route at its original single point.
        assertEquals(1, StandIn.server.backend.trips.getValue(id).route!!.asJsonArray.size())
    }

    @Test
    fun `a favourite is created, applied to the order and deleted`() {
        logIn()
        val add = load("addFavorite")
        assertTrue(add.tripLive.value!!.isVisible)
        assertTrue(add.tripLive.value!!.colors!!.isNotEmpty())
        // the screen lets the rider pick the favourite's tariff, options and payment
        add.allowedChangesLive.value!!.run { assertTrue(canChangeTariff!! && canChangeOptions!! && canChangePayment!!) }
        // Without an address the server refuses it.
        runBlocking { add.save() }
        assertFalse(add.successMessageLive.value!!.success)

        setRoute(station, airport)
        // The name is set before save so the template can be found by it.
        runBlocking { add.setFavoriteName("Work"); add.save() }
        assertTrue(add.successMessageLive.value!!.success)
        // single fails if no template, or more than one, is named Work.
        val id = runBlocking { app.graph.favoritesInteractor.getTemplates(false) }!!.single { it.name == "Work" }.id

        runBlocking { app.graph.orderInteractor.createOrderFromFavorite(id) }
        // The order built from the favourite copies its two-point route in order.
        assertEquals(listOf("Central Station", "Airport Departures"), app.graph.orderInteractor.getOrderFlow().value.route.map { it.name })

        val edit = load("editFavorite", favoriteId = id)
        // favoriteLive is true in editFavorite mode.
        assertTrue(edit.favoriteLive.value!!)
        runBlocking { edit.deleteTrip() }
        assertTrue(edit.optionsVisibleLive.value!!.success)
        // Deletion removes the favourite on the server and from a fresh template fetch.
        assertTrue(account.favorites.isEmpty())
        assertTrue(runBlocking { app.graph.favoritesInteractor.getTemplates(false) }!!.isEmpty())
    }
}
