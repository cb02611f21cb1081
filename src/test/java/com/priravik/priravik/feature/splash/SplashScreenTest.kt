package com.priravik.priravik.feature.splash

import android.Manifest
import android.os.Looper
import com.priravik.priravik.api.StandIn
import com.priravik.priravik.feature.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import preferences.AppPreferences
import java.time.Duration

/**
 * The splash through the real container and the stand-in server.
 */
@RunWith(RobolectricTestRunner::class)
class SplashScreenTest {

    private val app = RuntimeEnvironment.getApplication()
    private val standIn = StandIn(app)

    @Test
    fun `a new user is sent from the splash to the login screen`() {
        // Permissions already granted: no wizard, the splash authorizes at once (as a guest).
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.POST_NOTIFICATIONS)
        val splash = Robolectric.buildActivity(SplashScreen::class.java).setup().get()

        var next = shadowOf(splash).nextStartedActivity
        // At most 40 rounds of 100 ms real sleep plus 500 ms of looper time: about 4 s of wall
        // time and 20 s of simulated main-thread time.
        for (i in 0 until 40) {
            if (next != null) break
            Thread.sleep(100)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            next = shadowOf(splash).nextStartedActivity
        }

        assertEquals(LoginActivity::class.java.name, next?.component?.className)
        // Authorizing as a guest leaves the rider unauthorized.
        assertEquals(false, standIn.auth.isAuthorized())
    }

    @Test
    fun `with notifications refused once before, the splash asks for them again and goes on to the login`() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE)
        // Records POST_NOTIFICATIONS as already requested, so the permission is neither granted
        // nor new to the app.
        AppPreferences(app).addRequest(Manifest.permission.POST_NOTIFICATIONS)
        val splash = Robolectric.buildActivity(SplashScreen::class.java).setup().get()

        var asked = shadowOf(splash).lastRequestedPermission
        for (i in 0 until 40) {
            if (asked != null) break
            Thread.sleep(100)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            asked = shadowOf(splash).lastRequestedPermission
        }
        // Only the notification permission should be requested, the other two being granted.
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), asked?.requestedPermissions?.toList())

        // The rider refuses again; the splash authorizes all the same.
        splash.onRequestPermissionsResult(asked!!.requestCode, asked.requestedPermissions, intArrayOf(-1))
        // nextStartedActivity removes each intent it returns, so the loop walks the started
        // intents in order.
        var next = shadowOf(splash).nextStartedActivity
        for (i in 0 until 40) {
            // the system's permission request went out as an intent of its own
            if (next?.component != null) break
            Thread.sleep(100)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            next = shadowOf(splash).nextStartedActivity
        }
        assertEquals(LoginActivity::class.java.name, next?.component?.className)
    }
}
