/*
 * Exercises route editing on the graph's order interactor and an EditTripViewModel save against
 * StandIn's server. The order-route tests clear the repository, set points by index and read the
 * names back from the order flow; edits out of range must leave the list as it was. The trip test
 * places an order through the api and opens it in EditTripViewModel by intent. Each edit then
 * clones the repository's trip, changes the copy, saves it back and calls vm.save, checking the
 * result message and the route the backend stored.
 */
package com.priravik.priravik.feature.route

import android.content.Intent
import app.model.CalculateParams
import com.priravik.priravik.api.StandIn
import com.priravik.priravik.feature.edittrip.EditTripViewModel
import com.priravik.priravik.feature.logIn
import com.priravik.priravik.feature.waitUntil
import com.priravik.priravik.struct.RoutePointResponse
import com.priravik.priravik.struct.ServiceRoutePoint
import com.priravik.priravik.struct.status.Status
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The route edits the route view models hand on: to the order (OrderRoutePointsViewModel) and to
 * the trip being edited (TripRoutePointsViewModel), through the app's container and the stand-in server.
 */
@RunWith(RobolectricTestRunner::class)
class RouteEditingTest {

    private val context = RuntimeEnvironment.getApplication()
    private val app = StandIn(context)
    private val order = app.graph.orderInteractor

    private fun point(name: String) = RoutePointResponse().apply { this.name = name; address = name; cityId = 1 }
    /**
     * Names of the current route; a point may be null, hence it?.name.
     */
    private fun names() = order.getOrderFlow().value.route.map { it?.name }

    @Test
    fun `points are added, swapped and removed on the order route, with a comment and a service point`() {
        // Starts from an empty route, whatever the repository held before.
        app.graph.orderRepository.clearPoints()
        listOf("Home", "Office", "Airport").forEachIndexed { i, name -> order.setPoint(i, point(name)) }
        // movePoint: the point is moved, not exchanged
        order.swapPoints(0, 2)
        // Home leaves index 0 and is put in at index 2; an exchange would have given Airport,
        // Office, Home.
        assertEquals(listOf("Office", "Airport", "Home"), names())
        order.removePoint(1)
        // Index 1 was Airport.
        assertEquals(listOf("Office", "Home"), names())

        // the comment dialog's answer (setNote) and a terminal picked for the destination
        order.setDescription("Two suitcases")
        // Service route points are kept per route index, here index 1.
        app.graph.orderRepository.setServiceRoutePoint(1, ServiceRoutePoint("Terminal 1", point("Airport")))
        assertEquals("Two suitcases", order.order.description)
        assertEquals("Terminal 1", order.order.serviceRoutePoints[1]?.getName())
    }

    @Test
    fun `edits out of the route's range leave it as it was`() {
        app.graph.orderRepository.clearPoints()
        order.setPoint(0, point("Home"))
        order.setPoint(1, point("Office"))
        // past the point after the last one, a swap or removal outside the route
        order.setPoint(5, point("Airport"))
        order.swapPoints(0, 9)
        order.removePoint(7)
        // With two points only index 2 could be appended, so index 5, the swap with 9 and the
        // removal at 7 all fall outside the route and change nothing.
        assertEquals(listOf("Home", "Office"), names())
    }

    @Test
    fun `an edited trip's route is saved on the server, and a route with no points is refused`() {
        app.logIn()
        // The trip is placed straight through the api, outside the order form, and its id is then
        // opened for editing.
        val id = runBlocking { app.api.makeOrder(CalculateParams.of("route" to listOf(point("Home"), point("Office")))).id!! }
        val vm = EditTripViewModel(app.graph.tripsInteractor, app.graph.favoritesInteractor, app.graph.editableTripRepository,
            app.graph.tripPriceCalculator, app.graph.paymentsInteractor, app.graph.editableTripInteractor, app.graph.authRepository)
        // extraMode editTrip together with extraTripId makes the view model load that trip.
        vm.onIntent(context, Intent().putExtra("extraMode", "editTrip").putExtra("extraTripId", id))
        waitUntil("trip loaded") { vm.loadingProgress.value == false }

        // What TripRoutePointsViewModel does for an edit: a copy of the trip, changed, then saved.
        fun edit(change: Status.() -> Unit) = runBlocking {
            // The change is made on clone()'s result, which is then handed to the repository by
            // save before the view model saves it.
            val trip = (app.graph.editableTripRepository.get().value as Status).clone()
            trip.change()
            app.graph.editableTripRepository.save(trip)
            vm.save()
        }
        // Home, Office becomes Office, Home by moving Office to the front, and Home, now at index
        // 1, gets the comment Gate 3.
        edit { route.add(0, route.removeAt(1)); route[1].comment = "Gate 3" }
        assertTrue(vm.successMessageLive.value!!.success)
        // The backend keeps the route as a JSON array, on which the order and the comment are
        // checked.
        val saved = StandIn.server.backend.trips.getValue(id).route!!.asJsonArray
        assertEquals(listOf("Office", "Home"), saved.map { it.asJsonObject["name"].asString })
        assertEquals("Gate 3", saved[1].asJsonObject["comment"].asString)

        // An empty route is refused, and the message asks where to go from.
        edit { route.clear() }
        assertFalse(vm.successMessageLive.value!!.success)
        assertEquals("Choose where to go from", vm.successMessageLive.value!!.message)
    }
}
