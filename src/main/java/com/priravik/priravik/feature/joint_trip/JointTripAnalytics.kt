/*
 * Turns joint-trip screen events into named analytics events sent through AnalyticsTracker. Most
 * events carry the order id, passenger counts and a status code derived from JointTripInfo. The
 * JointTripTracker methods build their parameters with AnalyticsParams.build, while the
 * search-list methods below pass plain maps. Two pieces of state live in the instance:
 * reservationOpened ties the reservation-dialog cancel event to an earlier open, and
 * lastFirstVisible stops repeated scroll events for the same row. Every parameter expression
 * handles a null info through safe calls.
 */
package com.priravik.priravik.feature.joint_trip

import analytics.AnalyticsParams
import analytics.AnalyticsTracker
import android.os.Bundle
import android.os.Parcelable
import com.priravik.priravik.struct.JointTripInfo
import com.priravik.priravik.struct.SearchResultJointTrip
import com.priravik.priravik.struct.status.CallContactResponse

class JointTripAnalytics(private val analytics: AnalyticsTracker) : JointTripTracker {

    /**
     * Set by trackReservationOpen and cleared by trackReservationOkClick or
     * trackCancelReservationClick, so a cancel click is logged at most once per opening of the
     * reservation dialog.
     */
    private var reservationOpened: Boolean = false

    override fun trackCallContact(response: CallContactResponse?) {
        // Only the first contact method is reported; a null response, a null or empty method list,
        // or a null type all send an empty method string.
        val methodStatement = response?.methods?.firstOrNull()
        val method = methodStatement?.type ?: ""
        analytics.logEventWithParams(
                "GDriveCallApr",
                mapOf("method" to method)
        )
    }

    override fun trackReservationOpen(info: JointTripInfo?) {
        reservationOpened = true
        // The oid pair becomes null when info or its orderId is null, and o_status can also be
        // null, so what is sent for them depends on how AnalyticsParams.build treats null entries;
        // the same parameter shape repeats in the event methods below.
        analytics.logEventWithParams(
                "GDriveDlgReservOpen",
                AnalyticsParams.build(
                        mutableMapOf(),
                        info?.orderId?.let { "oid" to it.toLong().toString() },
                        "o_status" to jointTripStatusCode(info)
                )
        )
    }

    override fun trackOpen(info: JointTripInfo?) {
        analytics.logEventWithParams(
                "GDriveOpen",
                AnalyticsParams.build(
                        mutableMapOf(),
                        info?.orderId?.let { "oid" to it.toLong().toString() },
                        "o_status" to jointTripStatusCode(info)
                )
        )
    }

    override fun trackProceedClick(info: JointTripInfo?) {
        analytics.logEventWithParams(
                "GDriveProceedClk",
                AnalyticsParams.build(
                        mutableMapOf(),
                        info?.orderId?.let { "oid" to it.toLong().toString() },
                        "o_status" to jointTripStatusCode(info)
                )
        )
    }

    override fun trackCancelReservationClick(info: JointTripInfo?) {
        // Without an earlier trackReservationOpen, or after the dialog was already closed by OK or
        // cancel, the click sends nothing; clearing the flag first makes a second click silent.
        if (reservationOpened) {
            reservationOpened = false
            analytics.logEventWithParams(
                    "GDriveDlgReservCancelClk",
                    AnalyticsParams.build(
                            mutableMapOf(),
                            info?.orderId?.let { "oid" to it.toLong().toString() },
                            "o_status" to jointTripStatusCode(info)
                    )
            )
        }
    }

    override fun trackCancelDialogBack(info: JointTripInfo?) {
        analytics.logEventWithParams(
                "GDriveDlgCancelDlgBack",
                AnalyticsParams.build(
                        mutableMapOf(),
                        info?.orderId?.let { "oid" to it.toLong().toString() },
                        "o_status" to jointTripStatusCode(info)
                )
        )
    }

    override fun trackCallClick() {
        analytics.logEvent("GDriveCallClk")
    }

    override fun trackCancelClick(info: JointTripInfo?, passengerCount: Int) {
        // count is the trip's own passengersCount and count_my is the passengerCount argument; for
        // example passengersCount 3 and passengerCount 1 send count "3" and count_my "1".
        analytics.logEventWithParams(
                "GDriveCancelClk",
                AnalyticsParams.build(
                        mutableMapOf(),
                        info?.orderId?.let { "oid" to it.toLong().toString() },
                        info?.passengersCount?.let { "count" to it.toInt().toString() },
                        "count_my" to passengerCount.toString(),
                        "o_status" to jointTripStatusCode(info)
                )
        )
    }

    override fun trackCancelOkClick(info: JointTripInfo?, passengerCount: Int) {
        // Here the passengerCount argument is sent twice, as count_my and as count_drop, with the
        // same value.
        analytics.logEventWithParams(
                "GDriveDlgCancelOkClk",
                AnalyticsParams.build(
                        mutableMapOf(),
                        info?.orderId?.let { "oid" to it.toLong().toString() },
                        info?.passengersCount?.let { "count" to it.toInt().toString() },
                        "count_my" to passengerCount.toString(),
                        "count_drop" to passengerCount.toString(),
                        "o_status" to jointTripStatusCode(info)
                )
        )
    }

    override fun trackCancelApproved(info: JointTripInfo?, passengerCount: Int) {
        // Unlike the click events, this one sends the argument only as count_drop.
        analytics.logEventWithParams(
                "GDriveCancelApr",
                AnalyticsParams.build(
                        mutableMapOf(),
                        info?.orderId?.let { "oid" to it.toLong().toString() },
                        info?.passengersCount?.let { "count" to it.toInt().toString() },
                        "count_drop" to passengerCount.toString(),
                        "o_status" to jointTripStatusCode(info)
                )
        )
    }

    override fun trackReservationOkClick(info: JointTripInfo?, passengerCount: Int) {
        // Clears the flag so a later trackCancelReservationClick is ignored until
        // trackReservationOpen runs again.
        reservationOpened = false
        analytics.logEventWithParams(
                "GDriveDlgReservOkClk",
                AnalyticsParams.build(mutableMapOf(),
                        info?.orderId?.let { "oid" to it.toLong().toString() },
                        info?.passengersCount?.let { "count" to it.toInt().toString() },
                        "count_my" to passengerCount.toString(),
                        "o_status" to jointTripStatusCode(info)
                )
        )
    }

    override fun trackReservationGd(info: JointTripInfo?, passengerCount: Int) {
        analytics.logEventWithParams(
                "GDriveReservGd",
                AnalyticsParams.build(
                        mutableMapOf(),
                        info?.orderId?.let { "oid" to it.toLong().toString() },
                        info?.passengersCount?.let { "count" to it.toInt().toString() },
                        "count_my" to passengerCount.toString(),
                        "o_status" to jointTripStatusCode(info)
                )
        )
    }

    // Maps the trip state to the status code sent with analytics events
    private fun jointTripStatusCode(info: JointTripInfo?): String? {
        // The first matching branch wins, so the order sets priority: a trip both reserved and
        // canceled reports "1", and one with passengersCount 2 that is also full reports "2", not
        // "3". A null info, or no flag set with zero or null passengers, gives null.
        return if (info?.isReserved == true) {
            "1"
        } else if (info?.isCanceled == true) {
            "0"
        } else if ((info?.passengersCount?.toInt() ?: 0) > 0) {
            "2"
        } else if (info?.isFull == true) {
            "3"
        } else if (info?.isClosed == true) {
            "4"
        } else {
            null
        }
    }

    // The results of a search.

    /** The results came: how many, for the search in the screen's arguments. */
    fun onResultsShown(arguments: Bundle?, count: Int) {
        // points is the size of the "extraPoints" list in arguments, or 0 when the bundle or that
        // list is missing; count is passed through as given.
        analytics.logEventWithParams(
            "GDriveResults",
            mapOf("count" to count.toString(), "points" to (arguments?.getParcelableArrayList<Parcelable>("extraPoints")?.size ?: 0).toString())
        )
    }

    /** A trip was tapped at position; selectedPosition is the one chosen before. */
    fun onTripSelected(position: Int, selectedPosition: Int, tripId: Long) {
        // Both positions and the id are sent as given, with no range check.
        analytics.logEventWithParams(
            "GDriveSelect",
            mapOf("position" to position.toString(), "previous" to selectedPosition.toString(), "id" to tripId.toString())
        )
    }

    /** The list scrolled; logged once per new first visible row. */
    fun onScrolled(firstVisible: Int, items: List<SearchResultJointTrip>?) {
        // A null or empty list returns early without recording firstVisible, so the same row is
        // still logged once items arrive; reports of rows 3, 3, 4 log 3 and 4 only.
        if (firstVisible == lastFirstVisible || items.isNullOrEmpty()) return
        lastFirstVisible = firstVisible
        analytics.logEventWithParams("GDriveScroll", mapOf("first" to firstVisible.toString(), "count" to items.size.toString()))
    }

    /**
     * Starts at -1 so the first scroll report, even for row 0, is logged.
     */
    private var lastFirstVisible = -1

    fun onRetry() {
        analytics.logEvent("GDriveRetry")
    }
}
