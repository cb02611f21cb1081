/*
 * Declares trip lifecycle callbacks, each taking a trip id that may be null.
 */
package app.analytics

interface TripAnalytics {
    fun trackTripOpen(tripId: Long?)
    fun trackTripCancel(tripId: Long?)
    fun trackTripRate(tripId: Long?)
    fun trackTripShare(tripId: Long?)
    fun trackTripRepeat(tripId: Long?)
    fun tripCreated(tripId: Long?)
    fun onOfferShown(tripId: Long?)
    fun trackOfferShown(tripId: Long?)
}
