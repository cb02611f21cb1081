/*
 * Logs the socket lifecycle as statusSocket events, with the status value telling connect, message
 * and disconnect apart. Nothing is logged unless remote config has "enabledAnalSocketLogs" cached
 * as "1". Because the flag is read again on every call, a config change applies from the next
 * event.
 */
package app.analytics

import analytics.AnalyticsTracker
import com.priravik.tools.remoteconfig.RemoteConfigManager
import com.priravik.priravik.struct.SocketMessage

class SocketAnalyticsImpl(
	private val analytics: AnalyticsTracker,
	private val remoteConfig: RemoteConfigManager
) : SocketAnalytics {

	private fun isLoggingEnabled(): Boolean {
		// An exception or a missing value gives null, and Kotlin's nullable equals returns false
		// for it, so logging stays off.
		return runCatching { remoteConfig.getCachedString("enabledAnalSocketLogs") }.getOrNull().equals("1")
	}

	override fun onConnected() {
		if (isLoggingEnabled()) {
			analytics.logEventWithParams(
				trigger = "statusSocket",
				params = mapOf(
					"status" to "connected"
				)
			)
		}
	}

	override fun onDisconnectedWithError(t: Throwable) {
		if (isLoggingEnabled()) {
			// Only the exception's simple class name is sent, not its message.
			analytics.logEventWithParams(
				trigger = "statusSocket",
				params = mapOf(
					"status" to "disconnected with error",
					"error" to t::class.java.simpleName
				)
			)
		}
	}

	override fun onMessage(message: SocketMessage?) {
		if (isLoggingEnabled()) {
			// A null message or guid is sent as an empty string.
			analytics.logEventWithParams(
				trigger = "statusSocket",
				params = mapOf(
					"status" to "message",
					"guid" to (message?.guid ?: "")
				)
			)
		}
	}

	override fun onDisconnected(code: Int, reason: String) {
		if (isLoggingEnabled()) {
			analytics.logEventWithParams(
				trigger = "statusSocket",
				params = mapOf(
					"status" to "disconnected",
					"code" to code.toString(),
					"reason" to reason
				)
			)
		}
	}
}
