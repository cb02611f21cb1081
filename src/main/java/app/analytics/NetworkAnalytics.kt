package app.analytics

import analytics.AnalyticsTracker
import com.priravik.priravik.struct.KeyValue
import com.priravik.priravik.struct.status.Status
import network.NetworkManager

/**
 * The tracker behind StatusKeyValueListener. No event is known for a chosen value, so it logs
 * nothing.
 */
class NetworkAnalytics(
    private val analytics: AnalyticsTracker,
    private val networkManager: NetworkManager,
) : StatusKeyValueListener {
    override fun onKeyValueSelected(value: KeyValue, status: Status?) {}
}
