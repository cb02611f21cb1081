/*
 * Keeps an AnalyticsTracker and declares ChatRepository, but adds no members of its own.
 */
package app.analytics

import analytics.AnalyticsTracker

class ChatTracker(private val analytics: AnalyticsTracker) : ChatRepository {

}
