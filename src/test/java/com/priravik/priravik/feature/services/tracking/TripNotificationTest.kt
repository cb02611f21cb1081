package com.priravik.priravik.feature.services.tracking

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import app.model.CalculateParams
import com.priravik.priravik.api.StandIn
import com.priravik.priravik.struct.SendCodeType
import com.priravik.priravik.struct.status.Status
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import notifications.Notification2
import orders.OrdersHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import utils.NotificationBuilder
import utils.OfferNotifier

/**
 * The tracking service's status notification, built with its helpers from a trip the stand-in
 * steps from searching to riding, and the heads-up the notification center keeps.
 */
@RunWith(RobolectricTestRunner::class)
class TripNotificationTest {

    private val context = RuntimeEnvironment.getApplication()
    private val app = StandIn(context)
    private val center = app.graph.notificationCenter
    private val manager = shadowOf(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
    private val phone = "7904" + (1_000_000..9_999_999).random()

    /**
     * Polls the condition every 20 ms for up to 10 s, then fails through check with an
     * IllegalStateException naming what was awaited; it does not run the main looper itself.
     */
    private suspend fun waitFor(what: String, condition: suspend () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            delay(20)
        }
    }

    /** As TrackingService shows one trip: the status line (#plate# is the car), car and plate. */
    private fun statusNotification(trip: Status): Notification {
        val order = OrdersHelper.activeOrders(listOf(trip)).single()
        // When the order has no car info, the placeholder is replaced with an empty string rather
        // than left in the line.
        val line = order.statusDescription(context).replace("#plate#", order.carInfo() ?: "")
        val shown = Notification2(line, order.driverName, order.carInfo(), order.plate(), null, null, order.statusCode(), emptyList())
        // build returns a nullable Notification; the !! makes a null result fail the test at once.
        val notification = NotificationBuilder.build(
            context, true, shown.title ?: "", shown.subtitle ?: "", shown.carInfo, shown.plate, null, null, null,
            shown.contentIntent, null, null, shown.actions, "0", null, null, null, true, null, null
        )!!
        center.showAlert(notification)
        // last() takes the most recent posting, so this assumes showAlert posts to the manager
        // before it returns.
        return manager.allNotifications.last()
    }

    /**
     * Null when the key is absent from the extras or holds no text.
     */
    private fun Notification.text(key: String) = extras.getCharSequence(key)?.toString()

    @Test
    fun `the status notification follows the trip from searching to riding`() = runBlocking {
        val code = app.auth.requestCode(null, phone, SendCodeType.CodeType.Sms, true, false, null)!!
        val user = app.auth.getCurrentUser().also { it.phone = phone; it.setCode(code.token) }
        app.auth.confirmAuthKey(user, SendCodeType.CodeType.Sms, null, StandIn.server.backend.codes.getValue(phone).code)
        app.auth.auth(null, "manual")!!.join()
        val route = listOf(mapOf("address" to "1 Main St", "latitude" to 59.9, "longitude" to 30.3))
        val id = app.api.makeOrder(CalculateParams.of("route" to route)).id!!

        // The first state is the one makeOrder produces, so only the later three need a stepTrip
        // call, one step each.
        for (state in listOf("ENTERED", "DRIVER_SET", "DRIVER_WAIT", "DOING")) {
            if (state != "ENTERED") StandIn.server.stepTrip(id)
            // Polls with the second argument true until the status code matches; the read on the
            // next line omits that argument.
            waitFor(state) { (app.trips.getTrip(id, true) as? Status)?.statusCode == state }
            val trip = app.trips.getTrip(id) as Status
            val shown = statusNotification(trip)
            val big = shown.text(Notification.EXTRA_BIG_TEXT)!!
            when (state) {
                "ENTERED" -> {
                    assertEquals("Looking for a car", shown.text(Notification.EXTRA_TITLE))
                    // While searching no plate may appear anywhere in the expanded text.
                    assertFalse(big.contains("A123BC") || big.contains("K456MO") || big.contains("E789TX"))
                }
                "DRIVER_SET" -> {
                    // The driver, the car in the status line, and car and plate on their own line.
                    assertEquals("The driver is on the way: ${trip.carInfo()}", shown.text(Notification.EXTRA_TITLE))
                    assertEquals(trip.driverName, shown.text(Notification.EXTRA_TEXT))
                    assertTrue(big.endsWith("${trip.carInfo()} ${trip.plate()!!.number}"))
                }
                "DRIVER_WAIT" -> assertEquals("The driver is waiting for you: ${trip.carInfo()}", shown.text(Notification.EXTRA_TITLE))
                "DOING" -> {
                    assertEquals("On the way", shown.text(Notification.EXTRA_TITLE))
                    assertTrue(big.contains(trip.plate()!!.number!!))
                }
            }
        }
        // Hiding the status alert must also cancel its posted notification, leaving the shadow
        // manager empty.
        center.hideStatusAlert()
        assertTrue(manager.allNotifications.isEmpty())
    }

    @Test
    fun `a tagged heads-up is found by its tag until it is hidden`() {
        val offers = NotificationBuilder.build(
            context, false, "New offers", "Choose an offer", null, null, null, null, null, null, null, null,
            emptyList(), "2", OfferNotifier.soundUri(context, OfferNotifier.NotificationType.MESSAGE), null, null, false, null, null
        )!!
        center.show(offers, "AUCTION", false, true, OfferNotifier.NotificationType.STATUS_CHANGE)
        assertTrue(center.isHeadsUpShown())
        assertNotNull(center.findByTag("AUCTION"))
        // An empty tag must not match the "AUCTION" heads-up.
        assertNull(center.findByTag(""))
        // Exactly one posting is expected, so show with these flags must not post twice.
        assertEquals(1, manager.allNotifications.size)

        center.hideHeadsUp()
        assertFalse(center.isHeadsUpShown())
        assertNull(center.findByTag("AUCTION"))
        assertTrue(manager.allNotifications.isEmpty())
    }
}
