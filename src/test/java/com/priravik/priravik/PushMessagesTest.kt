/*
 * Drives the app's push service with Firebase RemoteMessage payloads after AppHost has started a
 * new rider, and checks where each payload lands: the hello response, the kept hosts, the started
 * TrackingService, posted notifications, the kept push messages and the saved token. push gives
 * every message its own freshly created PushService through Robolectric. notification finds posted
 * notifications by their text through the shadow NotificationManager. After a push, most checks
 * poll with host.waitUntil; the TrackingService start is asserted at once. Every test instance
 * logs in with its own random phone number.
 */
package com.priravik.priravik

import android.app.Notification
import android.app.NotificationManager
import android.widget.ListView
import com.google.firebase.messaging.RemoteMessage
import com.priravik.base.R
import com.priravik.priravik.api.StandIn
import com.priravik.priravik.feature.main.MainActivityV2
import com.priravik.priravik.feature.services.tracking.TrackingService
import com.priravik.push.google.PushService
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Pushes as the push service receives them, after a new rider's start: each goes to its screen, service or notification;
 * a new push token goes to the settings (and on to the server).
 */
@RunWith(RobolectricTestRunner::class)
class PushMessagesTest {

    private val app = RuntimeEnvironment.getApplication()
    private val standIn = StandIn(app)
    /**
     * 7911 followed by a random seven-digit number from 1000000 to 9999999, so each test instance
     * is very likely a new account on the server.
     */
    private val phone = "7911" + (1_000_000..9_999_999).random()
    /**
     * The news text that both notification() and the kept message are matched against.
     */
    private val news = "Rides are 10% off today"

    /**
     * Builds and creates a new PushService on every call and gives it a RemoteMessage whose data
     * map is exactly the given pairs; for example, push("type" to "HELLO") sends the map
     * {type=HELLO}.
     */
    private fun push(vararg data: Pair<String, String>) =
        Robolectric.buildService(PushService::class.java).create().get()
            .onMessageReceived(RemoteMessage.Builder("rider@push").setData(mapOf(*data)).build())

    /**
     * Returns the first posted notification whose EXTRA_TEXT equals text, or null; a notification
     * without that extra never matches.
     */
    private fun notification(text: String): Notification? =
        shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
            .firstOrNull { it.extras.getCharSequence(Notification.EXTRA_TEXT)?.toString() == text }

    @Test
    fun `each push type reaches its screen, service or notification`() {
        // startAsNewRider runs the whole start flow for this phone, so every push reaches a rider
        // who is already logged in.
        val host = AppHost(app).apply { startAsNewRider(phone) }
        // Kept by reference, because the wait below compares with !==, so any new response object
        // satisfies it, even one with the same content.
        val hello = standIn.authData.getHelloResponse()
        push("type" to "HELLO")
        host.waitUntil("a new hello") { standIn.authData.getHelloResponse() !== hello }
        // The host that the ADD_HOST push carries, read from a system property; prefs must end up
        // holding exactly this one host.
        val server = System.getProperty("priravik.extraHosts")
        push("type" to "ADD_HOST", "params" to """{"hosts":["$server"]}""")
        host.waitUntil("the hosts screen keeps the host") { standIn.graph.prefs.hosts() == setOf(server) }
        push("type" to "CLI_ORD", "orderId" to "1")
        // peekNextStartedService looks at the next started service intent without removing it;
        // CLI_ORD must already have started TrackingService when this line runs.
        assertEquals(TrackingService::class.java.name, shadowOf(app).peekNextStartedService()?.component?.className)
        push("type" to "CLI_CHAT", "text" to "Driver: I'm at the entrance")
        push("type" to "NEWS", "text" to news, "params" to """{"inbox":1}""")
        push("type" to "LOGIN", "text" to "Log in to ride")
        // A lambda, so each poll queries the interactor again; runBlocking lets the test thread
        // call the suspending getPushMessages.
        val kept = { runBlocking { standIn.graph.notificationsInteractor.getPushMessages() } }
        // The wait covers only the chat and the news notifications; the news carries inbox 1 in
        // its params and must be kept.
        host.waitUntil("the chat and the news notified, the news kept") {
            notification("Driver: I'm at the entrance") != null && notification(news) != null && kept().isNotEmpty()
        }
        // single() fails if the chat or the login push was kept as well.
        assertEquals(news, kept().single().text)
        // Checked only after the waits above, so the LOGIN push has had time to be handled.
        assertNull("a logged-in rider is not asked to log in", notification("Log in to ride"))
        // onNewToken goes to another freshly created service; the token must reach
        // prefs.pushToken.
        Robolectric.buildService(PushService::class.java).create().get().onNewToken("token-1")
        host.waitUntil("the new token kept for the server") { standIn.graph.prefs.pushToken == "token-1" }
    }

    @Test
    fun `a notification swiped away is kept as inactive`() {
        val host = AppHost(app).apply { startAsNewRider(phone) }
        push("type" to "NEWS", "uuid" to "n-1", "text" to news)
        // Reads pushMessagesInteractor and picks the message with uuid n-1; the result is null
        // while the message is not stored, and also null if two messages share that uuid.
        val stored = { runBlocking { standIn.graph.pushMessagesInteractor.getPushMessages() }.singleOrNull { it.uuid == "n-1" } }
        host.waitUntil("the shown message is kept") { notification(news) != null && stored()?.active == true }
        // Sends the notification's deleteIntent, the PendingIntent fired when a notification is
        // swiped away; !! fails the test if no notification was posted.
        notification(news)!!.deleteIntent.send()
        host.waitUntil("the store marks it dismissed") { stored()?.active == false }
    }

    @Test
    fun `the notifications list shows a kept message, undoes its removal, marks it read and removes it`() {
        val host = AppHost(app).apply { startAsNewRider(phone) }
        // The params hold inbox 1 and notificationMode 0; the test waits only for the message to
        // be kept, never for a notification.
        push("type" to "NEWS", "uuid" to "n-2", "text" to news, "params" to """{"inbox":1,"notificationMode":0}""")
        val kept = { runBlocking { standIn.graph.notificationsInteractor.getPushMessages() } }
        host.waitUntil("the message is kept") { kept().isNotEmpty() }
        // the menu's Notifications row
        (host.current as MainActivityV2).menuItemClick(R.id.notifications)
        // The news text on screen shows that the list has loaded.
        host.step("wait:$news")
        val list = host.find("notifications_list") as ListView
        // Long-clicks the first row (position 0, no view, id 0) by calling the listener directly;
        // this removes the row and offers Undo.
        list.onItemLongClickListener.onItemLongClick(list, null, 0, 0)
        // Taps Undo, pauses 6000 ms, then taps the restored row to open the message.
        listOf("wait:Undo", "tap:Undo", "wait:6000", "tap:$news").forEach(host::step)
        // The single kept message is the restored one, now marked read by the tap.
        host.waitUntil("read") { kept().single().isRead }
        // A second long-click on row 0 removes the row; Undo is not tapped this time, so the store
        // must end up empty.
        list.onItemLongClickListener.onItemLongClick(list, null, 0, 0)
        host.waitUntil("removed") { kept().isEmpty() }
    }

    @Test
    fun `a notification's button opens the loader, which reports the button and removes the message`() {
        val host = AppHost(app).apply { startAsNewRider(phone) }
        // One button titled Show me with uuid b-1; the notification must offer it as an action
        // with that title.
        push("type" to "NEWS", "uuid" to "n-3", "text" to news, "params" to """{"buttons":[{"text":"Show me","uuid":"b-1"}]}""")
        val stored = { runBlocking { standIn.graph.pushMessagesInteractor.getPushMessages() }.singleOrNull { it.uuid == "n-3" } }
        host.waitUntil("the message notified and kept") { notification(news) != null && stored() != null }
        // Fires the action's PendingIntent, as a tap on the button would; single fails if no
        // action, or more than one, has that title.
        notification(news)!!.actions.single { it.title == "Show me" }.actionIntent.send()
        host.waitUntil("the server has the button and the message is gone") {
            // Both must hold: the server account logged a push action for button b-1, and message
            // n-3 is no longer stored.
            StandIn.server.backend.accounts[phone]!!.pushActions.any { it["button"] == "b-1" } && stored() == null
        }
    }
}
