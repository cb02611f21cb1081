/*
 * Checks what the trip screen offers once the server has assigned a driver: the driver's photo and
 * the photo screen it opens, the pay-by-transfer sheet that copies the driver's number, and
 * analytics events for the SOS and chat taps. Each test orders through AppHost.orderFromTheForm
 * and then moves the trip forward with stepTrip: one step for the driver, three for the SOS and
 * chat controls.
 */
package com.priravik.priravik

import android.content.ClipboardManager
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import android.widget.TextView
import com.priravik.priravik.api.StandIn
import com.priravik.priravik.feature.photo.ViewPhotoActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import server.Trip

/** The assigned driver on the trip screen, as a new rider meets them from the start: the driver's photo, paying the driver. */
@RunWith(RobolectricTestRunner::class)
class TripDriverTest {

    private val app = RuntimeEnvironment.getApplication()
    private val standIn = StandIn(app)
    private val phone = "7906" + (1_000_000..9_999_999).random()

    /** Logs in as a new rider and orders from the form, up to the trip screen; the server's trip. */
    private fun orderFromTheForm(host: AppHost): Trip = host.orderFromTheForm(phone)

    @Test
    fun `once a driver is assigned, the screen shows the driver's photo, which opens on the photo screen`() {
        val host = AppHost(app)
        val trip = orderFromTheForm(host)
        // One server step assigns a driver to the trip.
        StandIn.server.stepTrip(trip.id)
        // Polls until the ImageView holds a bitmap.
        host.waitUntil("the driver's photo") { (host.find("ivDriverPhoto") as ImageView).drawable is BitmapDrawable }
        host.step("tap:driverPhotoContainer")
        host.waitUntil("the photo screen") { host.current is ViewPhotoActivity && (host.find("photo") as ImageView).drawable is BitmapDrawable }
        // The photo screen's loading panel must be hidden once the photo is shown.
        assertFalse(host.find("loading_panel").isShown)
    }

    @Test
    fun `the rider pays the driver by a transfer, copying the driver's number from the trip screen`() {
        val host = AppHost(app)
        val trip = orderFromTheForm(host)
        StandIn.server.stepTrip(trip.id)
        // The text must name the driver given in the server's trip.
        host.waitUntil("the pay text") { (host.find("payText") as TextView).text == "Pay ${trip.driverName} by transfer" }
        listOf("tap:payText", "wait:Pay the driver").forEach(host::step)
        // pay2Driver's payCommands list must hold exactly one map; that map's value is the number
        // to copy.
        val number = (trip.pay2Driver!!["payCommands"] as List<*>).filterIsInstance<Map<*, *>>().single()["value"]
        // The copy button's label includes the number.
        host.step("tap:Copy: $number")
        // The clipboard's first item must hold that number.
        assertEquals(number, app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text.toString())
    }

    @Test
    fun `on the way, the rider's SOS and chat taps reach the analytics sink`() {
        val host = AppHost(app)
        val trip = orderFromTheForm(host)
        repeat(3) { StandIn.server.stepTrip(trip.id) }
        listOf("wait:fabSos", "tap:fabSos", "wait:500", "tap:openChatPanel", "wait:chat_send").forEach(host::step)
        // Only event names are compared, in any order; the sink may hold other events as well.
        assertTrue(standIn.graph.analyticsSink.events.map { it.first }.containsAll(listOf("onSosClick", "trackChatClick")))
    }
}
