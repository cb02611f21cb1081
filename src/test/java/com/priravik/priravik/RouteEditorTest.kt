/*
 * Takes a new rider through the route editor of the order form on the Robolectric app host. It
 * checks the result in the order repository's route names and in the route of the trip the server
 * received. Every test first enters pickup, destination and one stop with the same search steps,
 * which leaves three points. dragUp reorders rows by sending raw touch events to the editor's
 * RecyclerView at a row's drag handle; the other edits use host steps or direct view clicks. The
 * last test recreates the screen while the editor is open and expects the editor to be gone.
 */
package com.priravik.priravik

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.priravik.base.R
import com.priravik.priravik.api.StandIn
import com.priravik.priravik.feature.trip.TripActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The route editor of the order form, as a new rider uses it from the start: a stop added, the route
 * editor opened from the destination, a point moved and one removed there, a meet point chosen.
 */
@RunWith(RobolectricTestRunner::class)
class RouteEditorTest {

    private val app = RuntimeEnvironment.getApplication()
    private val standIn = StandIn(app)
    /**
     * 7907 plus a random seven-digit suffix, so each instance is very likely a fresh account.
     */
    private val phone = "7907" + (1_000_000..9_999_999).random()

    /**
     * Names of the order's route points in order; a null point gives a null entry, so an empty
     * slot still shows in the list.
     */
    private fun names() = standIn.graph.orderRepository.order.route.map { it?.name }

    /** The editor's row at [position], by its drag handle, dragged over the row above it. */
    private fun dragUp(host: AppHost, position: Int) {
        val list = host.find("rvAddresses") as RecyclerView
        val row = list.findViewHolderForAdapterPosition(position)!!.itemView
        val handle = row.findViewById<View>(R.id.bDrag)
        // The centre of the handle in list coordinates: the row's offset in the list plus the
        // handle's offset inside the row.
        val x = row.left + handle.left + handle.width / 2f
        val y = row.top + handle.top + handle.height / 2f
        // A single down time is used for the whole gesture, because every event of one gesture
        // carries the same down time.
        val down = SystemClock.uptimeMillis()
        // The finger moves up by 0, 0.1, 0.6, 1.2 and 1.3 row heights, 50 ms apart, with DOWN
        // first and MOVE after it; for a 100 px row, y goes from y to y-10, y-60, y-120 and y-130,
        // which passes the row above.
        listOf(0f, 0.1f, 0.6f, 1.2f, 1.3f).forEachIndexed { i, rows ->
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 50, if (i == 0) MotionEvent.ACTION_DOWN else MotionEvent.ACTION_MOVE, x, y - rows * row.height, 0))
            // Lets the UI run for 100 ms between events.
            host.step("wait:100")
        }
        // Lifts the finger at the last position, 1.3 rows up, 300 ms after the down.
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 300, MotionEvent.ACTION_UP, x, y - 1.3f * row.height, 0))
        // Gives the list time to settle before the caller reads the route.
        host.step("wait:1000")
    }

    @Test
    fun `a rider adds a stop, moves it before the destination and removes the destination in the route editor, picks a meet point and orders`() {
        val host = AppHost(app)
        host.startAsNewRider(phone)
        // pickup, destination, then the form's empty row after them: a stop
        listOf("Station" to "Central Station", "Airport" to "Airport Departures", "Museum" to "Old Town Museum").forEach { (text, place) ->
            listOf("wait:Address", "tap:Address", "wait:search_bar", "type:search_bar=$text", "wait:$place", "tap:$place").forEach(host::step)
        }
        // Three names, because the empty row after pickup and destination took the museum as a
        // stop.
        host.waitUntil("the stop") { names() == listOf("Central Station", "Airport Departures", "Old Town Museum") }

        // with a stop on the route, the destination opens the route editor
        listOf("tap:rpvTo", "wait:rvAddresses").forEach(host::step)
        // Position 2 is the museum stop; dragging it over row 1 swaps it with the airport.
        dragUp(host, 2)
        // Checked without waiting, since dragUp already waited 1000 ms after the release.
        assertEquals(listOf("Central Station", "Old Town Museum", "Airport Departures"), names())
        (host.find("rvAddresses") as RecyclerView).findViewHolderForAdapterPosition(2)!!.itemView.findViewById<View>(R.id.bRemove).performClick()
        // Row 2, now the airport, was removed by its bRemove button just above.
        host.step("wait:500")
        assertEquals(listOf("Central Station", "Old Town Museum"), names())
        host.step("tap:bAdd")

        // the pickup's meet point, from the place's meet points
        listOf("wait:Where will you wait?", "tap:Where will you wait?", "wait:Taxi rank", "tap:Taxi rank", "tap:bMeetDone").forEach(host::step)
        // Taxi rank must be on the form before the order is placed; the Attention dialog is
        // confirmed with Next.
        listOf("wait:Taxi rank", "wait:1500", "tap:bCreateOrder", "wait:Attention", "tap:Next").forEach(host::step)
        host.waitUntil("the trip screen") { host.current is TripActivity }
        // The phone's single trip on the server; its route is a JSON array with one object per
        // point.
        val route = StandIn.server.backend.tripsOf(phone).single().route!!.asJsonArray.map { it.asJsonObject }
        assertEquals(listOf("Central Station", "Old Town Museum"), route.map { it["name"].asString })
        // The chosen meet point is stored as the first point's comment.
        assertEquals("Taxi rank", route[0]["comment"].asString)
    }

    @Test
    fun `a point tapped in the route editor opens its address search, and the place found there takes its place`() {
        val host = AppHost(app)
        host.startAsNewRider(phone)
        listOf("Station" to "Central Station", "Airport" to "Airport Departures", "Museum" to "Old Town Museum").forEach { (text, place) ->
            listOf("wait:Address", "tap:Address", "wait:search_bar", "type:search_bar=$text", "wait:$place", "tap:$place").forEach(host::step)
        }
        // Only the count is checked here; the first test asserts the names.
        host.waitUntil("the stop") { names().size == 3 }
        // Tapping a point's name in the editor opens the search for that point; Riverside Park is
        // then chosen for the museum's slot.
        listOf("tap:rpvTo", "wait:rvAddresses", "tap:Old Town Museum", "wait:search_bar", "type:search_bar=Park", "wait:Riverside Park",
            "tap:Riverside Park").forEach(host::step)
        // The new place takes position 2 in place of the museum, and the other points keep their
        // order.
        host.waitUntil("the new stop") { names() == listOf("Central Station", "Airport Departures", "Riverside Park") }
    }

    @Test
    fun `a route editor that the system makes anew with its screen closes, as nothing would take its changes`() {
        val host = AppHost(app)
        host.startAsNewRider(phone)
        listOf("Station" to "Central Station", "Airport" to "Airport Departures", "Museum" to "Old Town Museum").forEach { (text, place) ->
            listOf("wait:Address", "tap:Address", "wait:search_bar", "type:search_bar=$text", "wait:$place", "tap:$place").forEach(host::step)
        }
        host.waitUntil("the stop") { names().size == 3 }
        listOf("tap:rpvTo", "wait:rvAddresses").forEach(host::step)
        // Destroys and rebuilds the current activity, as a configuration change would.
        host.recreate()
        host.step("wait:1000")
        // find may throw when the list is gone; runCatching turns that into false, so the check
        // passes whether the list is missing or hidden.
        assertFalse(runCatching { host.find("rvAddresses").isShown }.getOrDefault(false))
    }
}
