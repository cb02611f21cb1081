/*
 * Contract for a step that rewrites an event's name and params, or returns null.
 */
package analytics

import androidx.core.util.Pair

interface EventParamProcessor {
    /**
     * @return Pair(eventName, params)
     */
    fun process(
        analytics: AnalyticsTracker,
        name: String?,
        params: Map<String, String>?
    ): Pair<String?, Map<String, String>?>?
}
