/*
 * Runs the main screen's trips and favourites tabs for a new rider and checks the results on
 * screen and in the server account's data. route is a shared list of host steps that fills pickup
 * and destination by search. placeOrder confirms an order up to the trip screen. pull drags a
 * SwipeRefreshLayout far enough to start a refresh. savedRides writes favourites straight into the
 * server account, then pulls the list so the app loads them. dragUp holds a row still until it
 * lifts, then moves it past the row above. Trips are moved forward on the server with stepTrip,
 * and changes that cross screens are awaited with waitUntil.
 */
package com.priravik.priravik

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.priravik.base.R
import com.priravik.priravik.api.StandIn
import com.priravik.priravik.feature.edittrip.EditTripActivity
import com.priravik.priravik.feature.main.MainActivityV2
import com.priravik.priravik.feature.template.EditFavoriteAddressActivity
import com.priravik.priravik.feature.trip.TripActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.Addresses

/** The main screen's trips and favourites tabs as a new rider uses them from the start. */
@RunWith(RobolectricTestRunner::class)
class TripsAndFavouritesTabsTest {

    private val app = RuntimeEnvironment.getApplication()
    private val standIn = StandIn(app)
    /**
     * 7903 plus a random seven-digit suffix, so each instance is very likely a new account.
     */
    private val phone = "7903" + (1_000_000..9_999_999).random()
    private val route = listOf(
        "wait:Address", "tap:Address", "wait:search_bar", "type:search_bar=Station", "wait:Central Station", "tap:Central Station",
        // the pickup shown, the only "Address" left is the destination's
        "wait:Central Station", "wait:Address", "tap:Address", "wait:search_bar", "type:search_bar=Airport", "wait:Airport Departures", "tap:Airport Departures"
    )

    /**
     * Waits 1500 ms, taps bCreateOrder and confirms Attention with Next; it returns only once
     * TripActivity is the current screen.
     */
    private fun placeOrder(host: AppHost) {
        listOf("wait:1500", "tap:bCreateOrder", "wait:Attention", "tap:Next").forEach(host::step)
        host.waitUntil("the trip screen") { host.current is TripActivity }
    }

    /**
     * Turns a route in the server's JSON form into its point names, in order; a route that is not
     * a JsonArray makes the cast throw.
     */
    private fun names(route: Any?) = (route as JsonArray).map { it.asJsonObject["name"].asString }

    /** The rider pulls the list down, as far as a refresh needs. */
    private fun pull(host: AppHost, id: String) {
        val view = host.find(id) as SwipeRefreshLayout
        val at = SystemClock.uptimeMillis()
        // Every event has the same time stamp: DOWN at y 10, a small move to 30, a long pull to
        // 900 and a release there, all at x 100.
        listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 30f, MotionEvent.ACTION_MOVE to 900f, MotionEvent.ACTION_UP to 900f)
            .forEach { (action, y) -> view.dispatchTouchEvent(MotionEvent.obtain(at, at, action, 100f, y, 0)) }
        // Checked right after the release, so the gesture alone must have started the refresh.
        assertTrue(view.isRefreshing)
        // The refresh must then end, which means the reload has finished.
        host.waitUntil("the refreshed list") { !view.isRefreshing }
    }

    /** Favourite rides the rider saved before (Central Station to the airport), as the server keeps them; a pull lists them. */
    private fun savedRides(host: AppHost, vararg names: String) {
        // The account's own list, so adding to it changes what the server returns on the next
        // load.
        val favorites = StandIn.server.backend.accounts.getValue(phone).favorites
        names.forEach { name ->
            favorites.add(JsonObject().apply {
                // nextId gives each saved ride its own id.
                addProperty("id", StandIn.server.backend.nextId())
                addProperty("name", name)
                addProperty("type", 0)
                // Every ride gets the same two points, the first and sixth entries of
                // Addresses.all.
                add("route", Gson().toJsonTree(listOf(Addresses.all[0], Addresses.all[5])))
            })
        }
        listOf("tap:navigation_favorites", "wait:swipe_refresh").forEach(host::step)
        pull(host, "swipe_refresh")
        // The list counts as loaded once the last given name shows.
        host.step("wait:${names.last()}")
    }

    private fun favoriteNames() = StandIn.server.backend.accounts.getValue(phone).favorites.map { it["name"].asString }

    /** The rider holds a row until it lifts, moves it up past the row above and lets go. */
    private fun dragUp(host: AppHost, row: View) {
        // The row's direct parent must be the RecyclerView; otherwise the cast throws.
        val list = row.parent as RecyclerView
        val x = list.width / 2f
        val from = row.top + row.height / 2f
        val at = SystemClock.uptimeMillis()
        // Every event keeps the down time at as its down time but uses the current time as its
        // event time.
        val touch = { action: Int, y: Float -> list.dispatchTouchEvent(MotionEvent.obtain(at, SystemClock.uptimeMillis(), action, x, y, 0)) }
        touch(MotionEvent.ACTION_DOWN, from)
        // An 800 ms hold after DOWN lasts longer than the usual long-press timeout, so the row
        // lifts.
        host.step("wait:800")
        (1..13).forEach { touch(MotionEvent.ACTION_MOVE, from - row.height * it / 10f) }
        // The 13 moves before this went up a tenth of a row each; for a 100 px row starting at y
        // 250, they reach 120, where the finger lifts.
        touch(MotionEvent.ACTION_UP, from - row.height * 1.3f)
    }

    @Test
    fun `the trips tab lists the current trip, then the past one after refreshing, opens a trip on its screen and repeats the past one`() {
        val host = AppHost(app)
        host.startAsNewRider(phone)
        route.forEach(host::step)
        placeOrder(host)
        // The first order's trip, the only one so far.
        val trip = StandIn.server.backend.tripsOf(phone).single()
        // back leaves the trip screen; in the trips tab the current trip shows as Looking for a
        // car, and tapping it opens its screen.
        listOf("back", "wait:navigation_trips", "tap:navigation_trips", "wait:Looking for a car", "tap:Looking for a car").forEach(host::step)
        host.waitUntil("the trip's screen") { host.current is TripActivity }
        // The opened screen's ride_id extra must equal the server trip's id; a missing extra reads
        // as 0.
        assertEquals(trip.id, host.current.intent.getLongExtra("ride_id", 0))
        host.step("back")
        host.waitUntil("the main screen") { host.current is MainActivityV2 }

        // the trip ends; after a refresh it is a past trip, which the rider repeats: the form takes its route
        repeat(4) { StandIn.server.stepTrip(trip.id) }
        // Pulling reloads the list, so the finished trip appears as a past trip.
        pull(host, "trips_refresh")
        listOf("wait:The trip is over", "tap:trip_repeat").forEach(host::step)
        placeOrder(host)
        // last(): the repeated order is the newest trip.
        val again = StandIn.server.backend.tripsOf(phone).last()
        // Only the point names are compared.
        assertEquals(names(trip.route), names(again.route))
    }

    @Test
    fun `the rider adds a favourite address, applies it to the order form and deletes it`() {
        val host = AppHost(app)
        host.startAsNewRider(phone)
        listOf("tap:navigation_favorites", "wait:speed_dial", "tap:speed_dial", "wait:fab_add_address", "tap:fab_add_address").forEach(host::step)
        host.waitUntil("the favourite's screen") { host.current is EditFavoriteAddressActivity }
        // the server's colours are circles; the second one tapped is the favourite's colour
        host.step("type:favorite_address_name=Home")
        val colors = host.find("favorite_address_hints") as RecyclerView
        // Waits for at least two colour views, because the second one is tapped.
        host.waitUntil("the colours") { colors.childCount > 1 }
        // getChildAt(1) is the second child laid out in the list.
        colors.getChildAt(1).performClick()
        listOf(
            "tap:favorite_address_address", "wait:search_bar", "type:search_bar=Station",
            "wait:Central Station", "tap:Central Station", "wait:favorite_address_save", "tap:favorite_address_save"
        ).forEach(host::step)
        host.waitUntil("the favourites tab") { host.current is MainActivityV2 }
        assertEquals("Home", StandIn.server.backend.accounts.getValue(phone).favorites.single()["name"].asString)
        // The server stores the colour of the second circle as this string.
        assertEquals("#1E88E5", StandIn.server.backend.accounts.getValue(phone).favorites.single()["color"].asString)

        // applied, it is the order form's pickup; tapped, it opens for editing, where the menu deletes it
        // once the form has its two empty points (its tariff came), it asks which point the address is: the pickup
        val pickup = { standIn.graph.orderRepository.order.route.firstOrNull()?.name == "Central Station" }
        listOf("wait:Home", "tap:template_apply").forEach(host::step)
        host.waitUntil("the pickup or the question") { pickup() || host.find("Pick-up point").isShown }
        // Answers the question only if it was asked.
        if (!pickup()) host.step("tap:Pick-up point")
        host.waitUntil("the pickup") { pickup() }
        // back to the favourites tab (the form may still be settling on the applied point)
        host.waitUntil("the favourites tab") { host.step("tap:navigation_favorites"); host.find("Home").isShown }
        host.step("tap:Home")
        host.waitUntil("the favourite's screen") { host.current is EditFavoriteAddressActivity }
        // clickMenuItem triggers the delete item through the activity's shadow, without opening
        // the menu.
        shadowOf(host.current).clickMenuItem(R.id.delete)
        listOf("wait:Deleted", "back").forEach(host::step)
        // Read right after back, with no further wait.
        assertTrue(StandIn.server.backend.accounts.getValue(phone).favorites.isEmpty())
        // A failing find means Home is gone from the list.
        host.waitUntil("the list without it") { host.current is MainActivityV2 && runCatching { host.find("Home") }.isFailure }
    }

    @Test
    fun `the rider renames a favourite ride on its screen, then deletes it there`() {
        val host = AppHost(app)
        host.startAsNewRider(phone)
        // One ride named Work, saved on the server and listed by the pull.
        savedRides(host, "Work")
        host.step("tap:Work")
        host.waitUntil("the ride's screen") { host.current is EditTripActivity }
        // Replaces the name with Office and saves it with bOrder.
        listOf("wait:etName", "type:etName=Office", "wait:1000", "tap:bOrder").forEach(host::step)
        host.waitUntil("the renamed ride") { favoriteNames() == listOf("Office") }

        host.waitUntil("the favourites tab") { host.current is MainActivityV2 }
        host.step("tap:template_name")
        host.waitUntil("the ride's screen, under its new name") {
            host.current is EditTripActivity && (host.find("etName") as TextView).text.toString() == "Office"
        }
        shadowOf(host.current).clickMenuItem(R.id.delete)
        // Confirms the deletion in the dialog.
        listOf("wait:Delete", "tap:Delete").forEach(host::step)
        host.waitUntil("the ride deleted") { favoriteNames().isEmpty() }
    }

    @Test
    fun `the rider drags a favourite ride above another, and the server keeps the new order`() {
        val host = AppHost(app)
        host.startAsNewRider(phone)
        savedRides(host, "Home", "Work")
        // Climbs from the Work text view through its parents to the view whose parent is the
        // RecyclerView, which is the row; first throws if no such ancestor exists.
        dragUp(host, generateSequence(host.find("Work")) { it.parent as? View }.first { it.parent is RecyclerView })
        // The server's favourites must now be in the new order, with Work first.
        host.waitUntil("the new order") { favoriteNames() == listOf("Work", "Home") }
    }

    @Test
    fun `the favourites tab lists where the rider went, and the rider clears that history`() {
        val host = AppHost(app)
        // orderFromTheForm covers the start and an order, so the account has been to Airport
        // Departures.
        host.orderFromTheForm(phone)
        listOf("back", "wait:navigation_favorites", "tap:navigation_favorites", "wait:swipe_refresh").forEach(host::step)
        pull(host, "swipe_refresh")
        // Airport Departures must show in the history before header_clear is tapped and confirmed
        // with Yes.
        listOf("wait:Airport Departures", "tap:header_clear", "wait:Yes", "tap:Yes").forEach(host::step)
        host.waitUntil("the history cleared") { StandIn.server.backend.accounts.getValue(phone).history.isEmpty() }
    }

    @Test
    fun `the rider adds a favourite ride from the favourites tab`() {
        val host = AppHost(app)
        host.startAsNewRider(phone)
        listOf("tap:navigation_favorites", "wait:speed_dial", "tap:speed_dial", "wait:fab_add_trip", "tap:fab_add_trip").forEach(host::step)
        host.waitUntil("the ride's screen") { host.current is EditTripActivity }
        (route + listOf("wait:etName", "type:etName=Work", "wait:1000", "tap:bOrder")).forEach(host::step)
        host.waitUntil("the new ride") { favoriteNames() == listOf("Work") }
    }
}
