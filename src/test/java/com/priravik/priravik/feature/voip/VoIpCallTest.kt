package com.priravik.priravik.feature.voip

import android.Manifest
import android.app.KeyguardManager
import android.media.AudioManager
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.priravik.priravik.AppHost
import com.priravik.priravik.api.StandIn
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The server hands the rider a SIP account over the WebSocket and calls it: the call screen opens, the rider
 * accepts, mutes and hangs up, and the server's call has ended by the rider.
 */
@RunWith(RobolectricTestRunner::class)
class VoIpCallTest {

    private val app = RuntimeEnvironment.getApplication()
    private val standIn = StandIn(app)
    private val phone = "7909" + (1_000_000..9_999_999).random()
    // VoIpService ends the process on any uncaught failure once created: the other tests keep their handler
    private val uncaught = Thread.getDefaultUncaughtExceptionHandler()

    @After
    fun keepTheHandler() = Thread.setDefaultUncaughtExceptionHandler(uncaught)

    @Test
    fun `a call from the server rings on the call screen, and the rider accepts, mutes and hangs up`() {
        val host = AppHost(app)
        host.startAsNewRider(phone)
        val sip = StandIn.server.backend.sip
        host.waitUntil("the connection") { StandIn.server.backend.sockets.isConnected(phone) }
        assertTrue(runBlocking { sip.sendSettings(phone) })
        host.waitUntil("the SIP account registers") { sip.isRegistered(phone) }
        assertEquals("the library registers under the app's user agent", app.packageName, sip.agents[phone])
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // the phone lies locked, the screen asks to dismiss the lock (Robolectric fails that ask on an unlocked phone)
        shadowOf(app.getSystemService(KeyguardManager::class.java)).setKeyguardLocked(true)
        val call = sip.call(phone, "sip:driver@127.0.0.1")
        host.waitUntil("the call screen") { host.current is VoIpCallActivity && host.find("layout_incoming").isShown }
        touch(host.find("button_accept"))
        host.waitUntil("the call in progress") { call.state == "answered" && host.find("layout_in_call").isShown }
        host.step("tap:button_mute")
        assertTrue(app.getSystemService(AudioManager::class.java).isMicrophoneMute)
        host.step("tap:button_hang_up")
        host.waitUntil("the call screen closes") { host.current !is VoIpCallActivity && call.state == "ended" }
        assertEquals("rider", call.endedBy)
    }

    /** The rider's finger on the view and off it (the accept button takes touches, not clicks). */
    private fun touch(view: View) = listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
        val now = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, it, 1f, 1f, 0))
    }
}
