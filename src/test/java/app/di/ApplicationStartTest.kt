package app.di

import android.os.Looper
import com.priravik.priravik.MaximCloneApplication
import com.priravik.priravik.PriravikApplication
import com.priravik.priravik.api.StandIn
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The manifest's Application boots with the real container and initializes against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class ApplicationStartTest {

    @Test
    fun `the application boots with its container and initDependencies runs`() = runBlocking {
        val app = RuntimeEnvironment.getApplication() as MaximCloneApplication
        val standIn = StandIn(app)
        assertSame(app, PriravikApplication.context)
        assertSame(standIn.graph.commonAnalytics, app.commonAnalytics)

        app.initDependencies()
        shadowOf(Looper.getMainLooper()).idle()
        // A first run initializes the notification center.
        assertTrue(PriravikApplication.hasPendingNotification)
        // The container's client reaches the stand-in.
        assertTrue(standIn.api.getCountries().isNotEmpty())
        assertTrue(standIn.auth.getSendCodeTypes(standIn.auth.getCurrentUser())!!.types!!.isNotEmpty())
    }
}
