/*
 * Suspending storage for analytics events: save a batch, set one status on many ids at once, and
 * query by status.
 */
package analytics.storage

import com.priravik.analytics.data.entity.AnalyticsEvent

interface AnalyticsEventDao {
    suspend fun saveEvents(value: List<AnalyticsEvent>)

    suspend fun updateStatus(idList: List<Long>, status: AnalyticsEvent.Status)

    suspend fun getEventsByStatus(status: AnalyticsEvent.Status): List<AnalyticsEvent>
}
