/*
 * Checks several app-wide helpers under Robolectric with a plain Application, so the app's own
 * start-up code does not run first: the snackbar queue, the default preferences, the remote config
 * defaults, the theme provider and the first-location receiver. SnackbarQueue and ThemeProvider
 * are called without an instance. The snackbar test dismisses every snackbar it queued before it
 * ends. Snackbar steps are posted to the main looper, so those checks come after idle().
 */
package utils

import android.location.Location
import android.os.Looper
import android.widget.FrameLayout
import androidx.appcompat.view.ContextThemeWrapper
import app.location.FirstLocationReceiverImpl
import com.google.android.material.snackbar.Snackbar
import com.priravik.base.R
import com.priravik.tools.remoteconfig.RemoteConfigManagerImpl
import debug.DebugManagerWrapper
import location.FirstLocationReceiver
import location.LocationCenter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import preferences.AppPreferences

/** The rules in the shared helpers that screens rely on. */
@RunWith(RobolectricTestRunner::class)
// the helpers on their own, before any start of the app has used the preferences
@Config(application = android.app.Application::class)
class SharedHelpersTest {

    /**
     * A getter, so each use reads the application Robolectric made for the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun snackbarsShowOneAtATimeInArrivalOrder() {
        // The parent gets AppTheme through a themed context, because Snackbar reads theme
        // attributes when it builds its view.
        val root = FrameLayout(ContextThemeWrapper(app, R.style.AppTheme))
        // LENGTH_INDEFINITE keeps a snackbar up until it is dismissed, so only the dismiss calls
        // move the queue on.
        val first = Snackbar.make(root, "first", Snackbar.LENGTH_INDEFINITE)
        val second = Snackbar.make(root, "second", Snackbar.LENGTH_INDEFINITE)
        val third = Snackbar.make(root, "third", Snackbar.LENGTH_INDEFINITE)

        SnackbarQueue.enqueue(first)
        SnackbarQueue.enqueue(second)
        SnackbarQueue.enqueue(third)
        idle()
        assertTrue(first.isShownOrQueued)
        // isShownOrQueued false means show() has not yet been called on the second snackbar, so
        // the queue holds it back while the first is up.
        assertFalse(second.isShownOrQueued)

        // A waiting one dismissed never shows; the next in line follows the one on screen.
        SnackbarQueue.dismiss(second)
        // The waiting second snackbar is dismissed before the first leaves, so when the first
        // goes, the queue skips straight to the third.
        SnackbarQueue.dismiss(first)
        idle()
        assertFalse(second.isShownOrQueued)
        assertTrue(third.isShownOrQueued)

        // Dismisses the snackbar still on screen before the test ends.
        SnackbarQueue.dismiss(third)
        idle()
    }

    @Test
    fun preferenceDefaultsAskForPermissionsAndMarkTheFirstRun() {
        // Only defaults can be read here, because the plain Application set in @Config has written
        // no preference yet.
        val prefs = AppPreferences(app)
        assertTrue(prefs.isFirstRun())
        assertEquals(0, prefs.getRequestCount(android.Manifest.permission.ACCESS_FINE_LOCATION))
        assertEquals(0, prefs.denialCount(android.Manifest.permission.ACCESS_FINE_LOCATION))
        assertTrue(prefs.isAutoLocationEnabled())

        prefs.setFirstRun(false)
        // A second instance reads false, so setFirstRun stores the value rather than keeping it in
        // the first object.
        assertFalse(AppPreferences(app).isFirstRun())
    }

    @Test
    fun remoteConfigReadsDefaultsAndListsKeysByPrefix() {
        // Built from a defaults map; the test fetches nothing.
        val config = RemoteConfigManagerImpl(
            mapOf("abtest_a" to "1", "abtest_b" to "2", "extendedRequestPermissions" to "1"),
            DebugManagerWrapper(),
        )
        // Only keys with the prefix are returned, so extendedRequestPermissions is left out. The
        // result is sorted before comparing, so the test does not depend on the order the keys
        // come back in.
        assertEquals(listOf("abtest_a", "abtest_b"), config.getCachedKeys("abtest_")!!.sorted())
        assertEquals("1", config.getCachedString("extendedRequestPermissions"))
        // A key missing from the defaults gives null, not an empty string.
        assertNull(config.getCachedString("showDebtInfo"))
    }

    @Test
    @Config(qualifiers = "night")
    fun themeFollowsTheSystemUntilOneIsPicked() {
        val theme = ThemeProvider.get()
        theme.applyTo(app)
        assertTrue(theme.isDarkTheme())
        assertFalse(theme.isAutoSwitchDisabled)

        // commit() writes theme_mode to the priravik preferences file at once. The same theme
        // object then reports light, so it reads the stored mode on each call instead of keeping
        // the earlier answer.
        app.getSharedPreferences("priravik", 0).edit().putString("theme_mode", "LIGHT").commit()
        assertFalse(theme.isDarkTheme())
        assertTrue(theme.isAutoSwitchDisabled)
    }

    @Test
    fun aRecentFirstLocationIsHandedOverAtOnceAndAnOldOneIsNot() {
        val fix = Location("gps").apply { latitude = 55.75; longitude = 37.62 }
        var received: Location? = null
        val listener = object : FirstLocationReceiver.Listener {
            override fun onFirstLocationReceived(location: Location) {
                received = location
            }
        }

        // With a limit of 60_000, the fix set just before counts as recent, and start hands it to
        // the listener within the same call.
        val fresh = FirstLocationReceiverImpl(LocationCenter(app), 60_000L)
        fresh.setLocation(fix)
        fresh.start(listener)
        assertSame(fix, received)

        received = null
        // A limit of -1 makes even a fix set a moment ago too old. start then delivers nothing,
        // and getLocation also returns null.
        val stale = FirstLocationReceiverImpl(LocationCenter(app), -1L)
        stale.setLocation(fix)
        stale.start(listener)
        assertNull(received)
        assertNull(stale.getLocation())
        // After start the stale receiver is still waiting for a fix, so the test removes its
        // listener.
        stale.stop(listener)
    }

    /**
     * Runs the tasks on Robolectric's main looper that are due now, so posted snackbar work takes
     * effect before the asserts.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
}
