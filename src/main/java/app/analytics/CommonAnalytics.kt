/*
 * Contract for app-wide analytics: startup marker, A/B test values, device profile and session
 * up/fold notifications.
 */
package app.analytics

import android.content.Context
import com.priravik.tools.remoteconfig.RemoteConfigManager

interface CommonAnalytics {

	fun init()

	fun logAbTests(context: Context, remoteConfigManager: RemoteConfigManager)

	fun logDeviceInfo(context: Context)

	fun onSessionUp()

	fun onSessionFolded()
}
