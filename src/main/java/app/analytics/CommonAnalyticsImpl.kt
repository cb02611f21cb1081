/*
 * Reports app-wide events: an init marker, cached remote-config values whose keys start with
 * "abtest_", a device profile, and session lifecycle. onSessionUp logs at once, then starts a
 * coroutine that waits ten seconds and logs the ref ids of the deep link stored in preferences and
 * of the intent cached under "DeepLinkInitial". onSessionFolded cancels that coroutine, so a
 * session folded within ten seconds never sends session_start_custom. expandJob holds the most
 * recently started job and is the only mutable state.
 */
package app.analytics

import analytics.AnalyticsParams
import analytics.AnalyticsTracker
import analytics.OrderUtils
import android.content.Context
import android.content.Intent
import app.model.DeviceInfo
import cache.MemoryCache
import com.priravik.tools.remoteconfig.RemoteConfigManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import preferences.AppPreferences

class CommonAnalyticsImpl(
	private val analytics: AnalyticsTracker,
	private val prefs: AppPreferences,
	private val memoryCache: MemoryCache
): CommonAnalytics {

	private var expandJob: Job? = null

	override fun init() {
		analytics.logEvent("initAnalytics")
	}

	override fun logAbTests(context: Context, remoteConfigManager: RemoteConfigManager) {
		// runCatching swallows any exception from reading config or logging, so the caller never
		// sees one.
		runCatching {
			val params = hashMapOf<String, String>()

			// A null key list adds nothing; values that are null or empty are skipped, and if none
			// remain no abTest event is sent.
			remoteConfigManager.getCachedKeys("abtest_")
				?.forEach { key ->
					remoteConfigManager.getCachedString(key)?.let { value ->
						if (value.isNotEmpty()) {
							params[key] = value
						}
					}
				}

			if (params.isNotEmpty()) {
				analytics.logEventWithParams(
					trigger = "abTest",
					params = params
				)
			}
		}
	}

	override fun logDeviceInfo(context: Context) {
		runCatching {
			val info = DeviceInfo.from(context)

			// Device fields are sent as read, except that the resolution is turned into text and
			// totalMemory is divided by 1,000,000.
			analytics.logEventWithParams(
				trigger = "DEVICE_INFO",
				params = AnalyticsParams.of(
					LinkedHashMap(),
					"cpuAbi" to info.cpuAbi,
					"cpuModel" to info.cpuModel,
					"cpuHardware" to info.cpuHardware,
					"openGlVersion" to info.openGlVersion,
					"screenResolution" to info.screenResolution.toString(),
					"screenSize" to info.screenSize,
					"totalMemory" to (info.totalMemory / 1_000_000).toString(),
					"systemLocale" to info.systemLocale,
					"systemVersion" to info.systemVersion,
					"notifications" to info.notifications
				)
			)
		}
	}

	override fun onSessionUp() {
		analytics.logEvent("session_up")

		// The job runs on the main dispatcher with LoggingExceptionHandler, so an exception inside
		// it is printed instead of propagating.
		expandJob = GlobalScope.launch(Dispatchers.Main + LoggingExceptionHandler()) {
			// Cancelling the job during this delay ends it, which is how onSessionFolded stops the
			// event.
			delay(10_000)

			// A stored deep link that fails to parse as an intent URI yields null rather than
			// throwing.
			val initial = prefs.deepLink?.let {
				runCatching {
					Intent.parseUri(it, Intent.URI_INTENT_SCHEME)
				}.getOrNull()
			}
			// Anything cached under this key that is not an Intent is treated as null.
			val end = memoryCache.get("DeepLinkInitial") as? Intent

			analytics.logEventWithParams(
				trigger = "session_start_custom",
				params = AnalyticsParams.of(
					LinkedHashMap(),
					"current_ref_id" to OrderUtils.refId(end),
					"initial_ref_id" to OrderUtils.refId(initial)
				)
			)
		}

	}

	override fun onSessionFolded() {
		analytics.logEvent("session_folded")

		// Does nothing when no job has been started.
		expandJob?.cancel()
	}

}
