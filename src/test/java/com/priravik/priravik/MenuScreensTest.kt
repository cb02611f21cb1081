/*
 * Drives the menu tab's screens as a new rider through AppHost's text steps (tap:, wait:, type:,
 * back, server:step) and checks both what the screens show and what the server's backend recorded.
 * Each test class instance logs in with a fresh random number; most tests start from `menu()`, and
 * the trip tests order through the form first. The About test changes the JVM's default time zone
 * only around the step that opens About and puts it back in a finally block. The language test
 * resets the LocaleSettings singleton at its end, because that choice outlives the test.
 */
package com.priravik.priravik

import android.widget.CheckBox
import android.widget.TextView
import com.priravik.priravik.api.StandIn
import com.priravik.priravik.feature.permission.PermissionsWizardActivity
import com.priravik.priravik.feature.splash.SplashScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import server.extra
import model.Language
import utils.LocaleSettings
import java.util.TimeZone

/** The screens the menu tab opens (About, Feedback with its tickets, Settings), as a new rider finds them from the start. */
@RunWith(RobolectricTestRunner::class)
class MenuScreensTest {

    private val app = RuntimeEnvironment.getApplication()
    private val standIn = StandIn(app)
    private val phone = "7908" + (1_000_000..9_999_999).random()

    /** A new rider on the menu tab. */
    private fun menu() = AppHost(app).apply {
        // A fresh account each time, so the ticket and setting checks below start from an empty
        // server record.
        startAsNewRider(phone)
        listOf("tap:navigation_menu", "wait:About").forEach(::step)
    }

    @Test
    fun `About shows the app's version and the server's links`() {
        val host = menu()
        // The build date is a UTC day, whatever the phone's zone: the build of this one is 1 January 1970.
        val zone = TimeZone.getDefault()
        // Epoch 0 in New York is 19:00 on 31 December 1969, so local formatting would give
        // 31/12/1969; the check for 01/01/1970 holds only if the date is formatted in UTC.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"))
        try {
            listOf("tap:About", "wait:Terms of use").forEach(host::step)
        } finally {
            // Restored even when a step fails, so later tests keep the default zone; the text is
            // already set when About opens, so the check below still reads it.
            TimeZone.setDefault(zone)
        }
        val version = (host.find("version") as TextView).text.toString()
        // The version text is the failure message, so a mismatch shows what was on screen.
        assertTrue(version, version.startsWith("Version 1.0") && version.endsWith(" from 01/01/1970"))
    }

    @Test
    fun `the rider writes to support from the menu and rates the answer, and the server has the ticket and the rating`() {
        val host = menu()
        listOf("tap:Feedback", "wait:add_ticket", "tap:add_ticket", "wait:The app", "tap:The app", "wait:chat_message",
            "type:chat_message=The map does not move", "tap:chat_send", "wait:Did this answer help?", "tap:rate_good").forEach(host::step)
        val account = StandIn.server.backend.accounts.getValue(phone)
        // The rating arrives asynchronously, so this polls; `single()` also requires the rider to
        // have exactly one ticket.
        host.waitUntil("the rating") { account.tickets.single()["rating"] == "good" }
        val ticket = account.tickets.single()
        assertEquals("The app", ticket["typeName"])
        // Messages are keyed by the ticket's id as a Long; the first one is the rider's opening
        // message.
        assertEquals("The map does not move", account.ticketMessages.getValue(ticket["id"] as Long).first()["text"])
    }

    @Test
    fun `during a trip, a ticket written from the menu reaches the server with the trip the rider picks`() {
        val host = AppHost(app)
        val trip = host.orderFromTheForm(phone)
        // "server:step" moves the trip on one status, to the driver on the way, before "back"
        // leaves the trip screen for the main one.
        listOf("server:step", "back", "wait:navigation_menu", "tap:navigation_menu", "wait:Feedback", "tap:Feedback", "wait:add_ticket",
            "tap:add_ticket", "wait:A trip", "tap:A trip").forEach(host::step)
        // the picker's row reads the trip's status with the car in place of the plate's marker
        val status = "The driver is on the way: " + StandIn.server.backend.trips.getValue(trip.id).carInfo
        // The picker's row, its text built from the server's carInfo, is both waited for and
        // tapped; the message is typed only after "Remove" shows.
        listOf("wait:$status", "tap:$status", "wait:Remove", "type:chat_message=The car is late", "tap:chat_send").forEach(host::step)
        host.waitUntil("the ticket") { StandIn.server.backend.accounts.getValue(phone).tickets.isNotEmpty() }
        // The ticket must carry the id of the trip picked in the row above.
        assertEquals(trip.id, StandIn.server.backend.accounts.getValue(phone).tickets.single()["tripId"])
    }

    @Test
    fun `during a trip, a call to support from the menu's feedback is logged, and the server's answer shows`() {
        val host = AppHost(app)
        val trip = host.orderFromTheForm(phone)
        listOf("server:step", "back", "wait:navigation_menu", "tap:navigation_menu", "wait:Feedback", "tap:Feedback", "wait:add_ticket",
            "tap:add_ticket", "wait:A call about a trip", "tap:A call about a trip").forEach(host::step)
        val status = "The driver is on the way: " + StandIn.server.backend.trips.getValue(trip.id).carInfo
        listOf("wait:$status", "tap:$status", "wait:Support", "tap:Support", "wait:Connecting you with support").forEach(host::step)
        // `calls` holds (who, what) pairs; a call from the feedback screen is logged as "feedback"
        // to "call".
        assertTrue(StandIn.server.backend.extra(trip.id).calls.contains("feedback" to "call"))
    }

    @Test
    fun `the rider picks another region in the settings, which the server and the settings show`() {
        val host = menu()
        listOf("wait:Settings", "tap:Settings", "wait:region_panel", "tap:region_panel", "wait:Southbay", "tap:Southbay").forEach(host::step)
        host.waitUntil("the region chosen") { (host.find("region_subtitle") as TextView).text.toString() == "Southbay" }
        // The server stores the region as a city id, and Southbay is 2.
        assertEquals(2, StandIn.server.backend.accounts.getValue(phone).cityId)
    }

    @Test
    fun `a setting changed in the settings is kept when they are opened again`() {
        val host = menu()
        listOf("wait:Settings", "tap:Settings", "wait:location_checkbox").forEach(host::step)
        // The starting state is read first, so the test holds whatever the default is and only
        // checks that it flips.
        val wasOn = (host.find("location_checkbox") as CheckBox).isChecked
        // "back" returns to the menu, so reopening Settings reads the stored value rather than the
        // checkbox left on screen.
        listOf("tap:location_checkbox", "back", "wait:Settings", "tap:Settings", "wait:location_checkbox").forEach(host::step)
        assertEquals(!wasOn, (host.find("location_checkbox") as CheckBox).isChecked)
    }

    @Test
    fun `the settings list the server's languages, and the one picked is kept as the app restarts`() {
        val host = menu()
        // The language is listed under its own name; picking it asks for a restart, which OK
        // accepts.
        listOf("tap:Settings", "wait:language_picker", "tap:language_picker", "wait:Русский", "tap:Русский",
            "wait:The language will change after a restart. Restart now?", "tap:OK").forEach(host::step)
        // After the restart either screen may be first, depending on what the app asks for at
        // start.
        host.waitUntil("the restart") { host.current is SplashScreen || host.current is PermissionsWizardActivity }
        // the restarted app takes the saved language
        assertEquals("ru", LocaleSettings.getInstance().locale?.language)
        // Without this reset, later tests in the same JVM would start in Russian.
        LocaleSettings.getInstance().setLanguage(Language.SYSTEM) // the choice is kept in memory too: later tests start without it
    }
}
