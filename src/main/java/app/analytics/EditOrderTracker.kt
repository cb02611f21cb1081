/*
 * Turns edit-order screen callbacks into analytics events, most of them tagged with the screen
 * name EditTripActivity. Only tripPrice keeps state: the last price seen. This lets a price update
 * event fire only on a change after the first value.
 */
package app.analytics

import analytics.AnalyticsTracker
import com.priravik.priravik.struct.RoutePointResponse

class EditOrderTracker(private val analytics: AnalyticsTracker) : TripEvents {
    /**
     * Null until the first tripPrice call, which stores a price without logging anything.
     */
    private var lastPrice: String? = null

    override fun tripOpened() {
        analytics.logEvent("pEditOrderScreenOpen")
    }

    override fun tripStep(step: Int) {
        if (step == 0) {
            analytics.logEvent("sClearMeetPointMain")
        }
    }

    override fun tripScreen(comment: String) {
        analytics.logEventWithParam("cPoint", "screen", "EditTripActivity")
    }

    override fun tripCount(count: Int) {
        if (count == 0) {
            analytics.logEvent("cMeetPointScreenOpen")
        }
    }

    override fun tripCancel() {
        analytics.logEventWithParam("sDelMark", "screen", "EditTripActivity")
    }

    override fun tripConfirm() {
        analytics.logEventWithParam("sShiftMarks", "screen", "EditTripActivity")
    }

    override fun tripRoute(points: List<RoutePointResponse?>, index: Int) {
        // The branch order decides the event. With 3 points, index 2 counts as an added address.
        // With 2 points, index 1 reaches the destination branch. Index 2 of 4 points logs nothing.
        if (points.size > 2 && (index == points.size - 1)) {
            analytics.logEventWithParam("bAddAddress", "screen", "EditTripActivity")
        } else if (index == 0) {
            analytics.logEventWithParam("bWhence", "screen", "EditTripActivity")
        } else if (index == 1) {
            analytics.logEventWithParam("bWhere", "screen", "EditTripActivity")
        }
    }

    override fun tripPrice(tripId: Long?, price: String) {
        // For example, prices "100", "100", "120" log only on the third call, with the trip id as
        // text or null when tripId is null.
        if (lastPrice != null && price != lastPrice) {
            lastPrice = price
            analytics.logEventWithParam("sUpdatedPriceEditOrder", "oid", tripId?.toString())
        } else {
            lastPrice = price
        }
    }

    override fun tripStart() {
        analytics.logEvent("bOrderEditOk")
    }

    override fun tripFinish() {
        analytics.logEvent("bOrderEditError")
    }

    override fun tripSaveError() {
        analytics.logEventWithParam("sEditOrderSaveError", "screen", "EditTripActivity")
    }
}
