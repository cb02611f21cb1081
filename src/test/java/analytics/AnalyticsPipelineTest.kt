/*
 * Wires four trackers and three parameter processors into one CompositeAnalyticsTracker, with a
 * shadowed FlurryAgent and an in-memory AnalyticsSink as the ends, and checks what each end
 * receives. setUp runs CommonAnalyticsImpl.init and drains the main looper, so the tasks it posts
 * have run before each test. The session tests then move the looper's fake clock to check the
 * ten-second delay before session_start_custom.
 */
package analytics

import android.content.Intent
import android.os.Looper
import app.account.storage.AccountStorage
import app.analytics.AccountAnalyticsImpl
import app.analytics.CommonAnalyticsImpl
import cache.MemoryCache
import com.flurry.android.FlurryAgent
import com.flurry.android.FlurryEventRecordStatus
import com.priravik.priravik.struct.PaymentMethod
import debug.DebugManagerWrapper
import location.LocationCenter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import preferences.AppPreferences
import sink.AnalyticsSink
import java.time.Duration

/** Events from the screens' trackers through the processors to each sink. */
@RunWith(RobolectricTestRunner::class)
@Config(
    application = android.app.Application::class,
    shadows = [AnalyticsPipelineTest.ShadowFlurryAgent::class],
    instrumentedPackages = ["com.flurry.android"]
)
class AnalyticsPipelineTest {

    /** Flurry with a session going, keeping what it is given. */
    @Implements(FlurryAgent::class)
    class ShadowFlurryAgent {
        companion object {
            /**
             * Static, so it outlives each test instance; setUp clears it.
             */
            val events = mutableListOf<Pair<String, Map<String, String>?>>()

            @JvmStatic @Implementation
            fun isSessionActive() = true

            @JvmStatic @Implementation
            fun logEvent(name: String): FlurryEventRecordStatus {
                events.add(name to null)
                return FlurryEventRecordStatus.kFlurryEventRecorded
            }

            @JvmStatic @Implementation
            fun logEvent(name: String, params: Map<String, String>): FlurryEventRecordStatus {
                // Copied, so later changes to the caller's map do not alter what was recorded.
                events.add(name to HashMap(params))
                return FlurryEventRecordStatus.kFlurryEventRecorded
            }

            @JvmStatic @Implementation
            fun setUserId(id: String) {}
        }
    }

    private val app get() = RuntimeEnvironment.getApplication()
    private val sink = AnalyticsSink()
    /**
     * The same cache is handed to StateParamsEnricher and to CommonAnalyticsImpl, so both see what
     * a test puts in it.
     */
    private val memoryCache = MemoryCache()
    private lateinit var tracker: AnalyticsTracker
    private lateinit var common: CommonAnalyticsImpl

    @Before
    fun setUp() {
        ShadowFlurryAgent.events.clear()
        val debugManagerWrapper = DebugManagerWrapper()
        // as AnalyticsModule.provideAnalyticsTracker builds it
        val userPreferencesCache = AccountStorage(app, debugManagerWrapper)
        // The tests below expect the enricher to add login and order or id_phone, and the
        // sanitizer to drop empty values such as id_order.
        tracker = CompositeAnalyticsTracker(
            listOf(
                FirebaseEventTracker(app, debugManagerWrapper, userPreferencesCache),
                FlurryEventTracker(),
                DebugEventLogger(app, debugManagerWrapper),
                SessionAwareTracker(app, LocationCenter(app), userPreferencesCache, sink)
            ),
            listOf(StateParamsEnricher(memoryCache, userPreferencesCache), JsonParamsProcessor(listOf("REVENUE", "CURRENCY")), EventParamSanitizer())
        )
        common = CommonAnalyticsImpl(tracker, AppPreferences(app), memoryCache)
        // initAnalytics sets Firebase up; it sends once its app instance id has come
        // (the real Firebase Analytics gets none here, with no Play services: its events stay queued, unseen)
        common.init()
        // Runs the tasks that init posted on the main looper, so the tests start after them.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * single() fails the test when the name was logged zero times or more than once, and !! fails
     * it when the event came without params.
     */
    private fun flurryEvent(name: String) = ShadowFlurryAgent.events.single { it.first == name }.second!!
    private fun sinkEvent(name: String) = sink.events.single { it.first == name }.second

    @Test
    fun screenEventReachesEachSinkWithItsParams() {
        AccountAnalyticsImpl(tracker).trackPaymentMethodChange(PaymentMethod(type = "Cash"), PaymentMethod(type = "Card"))

        // state params: login and order for Flurry, login and id_phone for the in-house sink
        assertEquals(mapOf("aMethod" to "Card", "old_method" to "Cash", "login" to "0", "order" to "0"), flurryEvent("sPayment"))
        // an empty id_order is dropped by the sanitizer
        assertEquals(mapOf("aMethod" to "Card", "old_method" to "Cash", "login" to "0", "id_phone" to "0"), sinkEvent("sPayment"))
        // initAnalytics only sets the sinks up
        assertTrue(sink.events.none { it.first == "initAnalytics" })
        assertTrue(ShadowFlurryAgent.events.none { it.first == "initAnalytics" })
    }

    @Test
    fun deviceInfoIsOneJsonParam() {
        common.logDeviceInfo(app)

        val packed = flurryEvent("DEVICE_INFO")
        // All device fields are packed into one JSON string under parameters, at both ends.
        assertEquals(setOf("parameters"), packed.keys)
        assertTrue(packed.getValue("parameters").startsWith("{") && packed.getValue("parameters").contains("\"screenResolution\""))
        assertEquals(setOf("parameters"), sinkEvent("DEVICE_INFO").keys)
    }

    @Test
    fun droppedEventReachesNoSink() {
        // A name of only whitespace is expected to be dropped before any end sees it.
        tracker.logEvent(" \t")

        assertTrue(ShadowFlurryAgent.events.isEmpty())
        assertTrue(sink.events.isEmpty())
    }

    @Test
    fun sessionUpLogsSessionStartAfterTenSeconds() {
        // A stored Intent under DeepLinkInitial supplies refOrgId 42, which is expected back as
        // current_ref_id.
        memoryCache.put("DeepLinkInitial", Intent().putExtra("refOrgId", "42"))

        common.onSessionUp()
        assertEquals(listOf("session_up"), sink.events.map { it.first })
        // Moves the looper's fake clock on by ten seconds, running what was posted with that
        // delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))

        // no stored deep link: initial_ref_id is left out
        assertEquals(mapOf("current_ref_id" to "42", "login" to "0", "id_phone" to "0"), sinkEvent("session_start_custom"))
        assertEquals("42", flurryEvent("session_start_custom")["current_ref_id"])
    }

    @Test
    fun sessionFoldedWithinTenSecondsCancelsSessionStart() {
        common.onSessionUp()
        // Folding at five seconds and then idling ten more (fifteen in all) must leave
        // session_start_custom unlogged.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        common.onSessionFolded()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))

        assertEquals(listOf("session_up", "session_folded"), sink.events.map { it.first })
    }
}
