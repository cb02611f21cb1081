/*
 * Drives the trips and favourites tab view models against the server state held in
 * StandIn.server.backend. Each view model is built by hand from the StandIn container's graph. A
 * test logs in through app.auth the way sign-in does, seeds trips or favourites through app.api,
 * then polls LiveData with await while Robolectric's main looper is advanced. This lets view-model
 * coroutines and posted values run. Assertions read both the LiveData and what the view models
 * wrote into shared objects: graph.orderRepository and the backend account for the phone.
 */
package com.priravik.priravik.feature.main

import android.os.Looper
import java.time.Duration
import androidx.lifecycle.LiveData
import app.model.CalculateParams
import com.priravik.priravik.api.StandIn
import com.priravik.priravik.feature.main.favorites.FavoritesViewModel
import com.priravik.priravik.feature.main.trips.TripsViewModel
import com.priravik.priravik.struct.SendCodeType
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The trips and favourites tabs' view models over the container and the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class MainTabsViewModelsTest {

    private val app = StandIn(RuntimeEnvironment.getApplication())
    private val graph = app.graph
    /**
     * A random seven-digit suffix gives each test instance its own phone. That in turn gives it
     * its own entries in the backend's codes and accounts maps, which are reached through the
     * StandIn class and so can outlive one test.
     */
    private val phone = "7904" + (1_000_000..9_999_999).random()
    private val point = mapOf("address" to "1 Main St", "latitude" to 59.9, "longitude" to 30.3)

    /**
     * Polls the current value rather than observing, for up to 10 seconds. On timeout it just
     * returns whatever value is there, so the caller's assertion reports the failure. The
     * predicate sees null while nothing has been posted.
     */
    private fun <T> LiveData<T>.await(until: (T?) -> Boolean): T? {
        val end = System.currentTimeMillis() + 10_000
        while (!until(value) && System.currentTimeMillis() < end) {
            // The main looper's clock moves too, so delays on Main (the tabs wait 500 ms before loading) elapse.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            // The real sleep gives background threads time to work between looper steps; idleFor
            // only runs main-looper tasks.
            Thread.sleep(20)
        }
        return value
    }

    private fun login() = runBlocking {
        // requestCode yields a token kept on the current user, and the code the backend recorded
        // for this phone is then confirmed. auth is joined so the session exists before the test
        // goes on. Each `!!` fails the test right here on a null.
        val code = app.auth.requestCode(null, phone, SendCodeType.CodeType.Sms, true, false, null)!!
        val user = app.auth.getCurrentUser().also { it.phone = phone; it.setCode(code.token) }
        app.auth.confirmAuthKey(user, SendCodeType.CodeType.Sms, null, StandIn.server.backend.codes.getValue(phone).code)
        app.auth.auth(null, "manual")!!.join()
    }

    /**
     * Built from the graph's own instances, so whatever the view model writes to orderRepository
     * or memoryCache is seen through graph.
     */
    private fun tripsViewModel() = TripsViewModel(
        graph.authRepository, graph.paymentsInteractor, graph.tariffsInteractor, graph.tripsInteractor,
        graph.orderInteractor, graph.tripsAnalytics, graph.memoryCache, graph.debugManagerWrapper
    )

    private fun favoritesViewModel() = FavoritesViewModel(
        graph.memoryCache, graph.favoritesInteractor, graph.authRepository, graph.orderRepository,
        graph.orderInteractor, graph.suggestAddressInteractor, graph.debugManagerWrapper
    )

    @Test
    fun `a guest sees no trips and no favourites`() {
        // Drops any session, so both view models start as a guest.
        runBlocking { graph.authRepository.resetSession(true, false) }
        val trips = tripsViewModel()
        // The list is first of the posted pair. Waiting for non-null covers the delay before the
        // tab loads.
        assertEquals(emptyList<Any>(), trips.tripsLiveData.await { it != null }!!.first)
        // Read without waiting: by the time trips are posted, progress is expected to be false
        // already.
        assertEquals(false, trips.progressLiveData.value)
        assertFalse(trips.loadingFlagsLiveData.await { it != null }!!.first)
        assertEquals(emptyList<Any>(), favoritesViewModel().favorites.await { it != null }!!.first)
    }

    @Test
    fun `the trips tab loads the rider's trips and repeats one into the order`() {
        login()
        // The trip is made through the API, and the trips are fetched with force so this order is
        // included rather than an earlier result.
        val id = runBlocking { app.api.makeOrder(CalculateParams.of("route" to listOf(point))).id!! }
        runBlocking { graph.tripsInteractor.getTrips(force = true) }

        val trips = tripsViewModel()
        // Waits until the posted list contains the new order's id, not just any list.
        val loaded = trips.tripsLiveData.await { list -> list?.first?.any { it.id == id } == true }!!
        assertTrue(loaded.first.any { it.id == id })
        assertEquals(false, trips.progressLiveData.value)

        // The copy runs on the main thread: the looper is run until it is done (joining it here would block it).
        val copy = trips.copyTrip(RuntimeEnvironment.getApplication(), loaded.first.first { it.id == id }, true)!!
        // Here await only pumps the looper. Its predicate ignores the progress value and checks
        // the copy job, so the loop ends once copyTrip completes or 10 seconds pass.
        trips.progressLiveData.await { copy.isCompleted }
        // copyTrip writes the trip's route into the shared order repository, so its first point
        // carries point's address.
        assertEquals("1 Main St", graph.orderRepository.order.route.first().address)
    }

    @Test
    fun `the favourites tab loads, reorders and applies a favourite`() {
        login()
        runBlocking {
            // Home and Work each get one route point. Work overrides the address through map plus,
            // so the two can be told apart once one is applied.
            app.api.addFavorite(CalculateParams.of("name" to "Home", "type" to 0, "route" to listOf(point)))
            app.api.addFavorite(CalculateParams.of("name" to "Work", "type" to 0, "route" to listOf(point + ("address" to "2 Main St"))))
        }
        val favorites = favoritesViewModel()
        // Waits for both favourites; they are expected in the order they were added.
        val list = favorites.favorites.await { it?.first?.size == 2 }!!.first
        assertEquals(listOf("Home", "Work"), list.map { it.name })

        // Moves Work, list[1], ahead of Home. ordering turning true is taken as the end of the
        // change, after which the backend account lists Work first.
        favorites.setFavoriteOrder(list[1].id, list[0].id, list)
        favorites.ordering.await { it == true }
        assertEquals("Work", StandIn.server.backend.accounts.getValue(phone).favorites.first().get("name").asString)

        // Selecting Work sets selectedId and copies its route into the order repository, hence 2
        // Main St.
        favorites.selectFavorite(list[1].id)
        assertEquals(list[1].id, favorites.selectedId.await { it != null })
        assertEquals("2 Main St", graph.orderRepository.order.route.first().address)
    }
}
