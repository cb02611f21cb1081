/*
 * Maps trip callbacks on the waiting screen to bWait, sWait, tWait and bWaitOk events keyed by
 * trip id. Once trackTripOpen sets okSent, every later trackTripShare is skipped for the life of
 * the instance, and nothing clears the flag.
 */
package app.analytics

import analytics.AnalyticsTracker

class WaitAnalytics(
	private val analytics: AnalyticsTracker,
) : TripAnalytics {

	private var okSent: Boolean = false

	override fun trackTripOpen(tripId: Long?) {
		okSent = true

		// A null trip id is sent here as an empty string.
		analytics.logEventWithParams(
			trigger = "bWait",
			params = mapOf(
				"oid" to (tripId?.toString() ?: ""),
				"type" to "ok"
			)
		)
	}

	override fun trackTripShare(tripId: Long?) {
		if (okSent) return

		analytics.logEventWithParams(
			trigger = "bWait",
			params = mapOf(
				"oid" to (tripId?.toString() ?: ""),
				"type" to "else"
			)
		)
	}

	override fun trackTripCancel(tripId: Long?) {
		// Unlike the bWait events, a null trip id is passed on as null.
		analytics.logEventWithParam("sWait", "oid", tripId?.toString())
	}

	override fun trackTripRepeat(tripId: Long?) {
		analytics.logEventWithParam("tWait", "oid", tripId?.toString())
	}

	override fun trackTripRate(tripId: Long?) {
		analytics.logEventWithParam("bWaitOk", "oid", tripId?.toString())
	}

	// No events of the wait-driver offer are known yet: these log nothing.
	override fun tripCreated(tripId: Long?) {}

	override fun onOfferShown(tripId: Long?) {}

	override fun trackOfferShown(tripId: Long?) {}
}
