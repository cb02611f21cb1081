/*
 * Sends the joint-trip search's events to the AnalyticsTracker, each under a fixed event name.
 * Plain events go straight through, while start and end point picks share logPoint, which adds the
 * point's type as one parameter.
 */
package com.priravik.priravik.feature.joint_trip

import analytics.AnalyticsTracker
import com.priravik.priravik.struct.RoutePointResponse
import com.priravik.priravik.struct.route_meta.RoutePoint
import java.util.Date

/** The joint-trip search's events (JointTripSearchFragment). */
class Analytics(private val analytics: AnalyticsTracker) {

    fun logScreenOpened() = analytics.logEvent("GDriveSearchOpen")

    /** The search was sent: how many points have an address, and whether a date was chosen. */
    fun logSearch(points: List<RoutePoint>, date: Date?) {
        // Both values go as strings: a search over three points, two of them with an address and a
        // date chosen, sends points "2" and date "true".
        analytics.logEventWithParams(
            "GDriveSearch",
            mapOf("points" to points.count { it.address != null }.toString(), "date" to (date != null).toString())
        )
    }

    fun onStartPointSelected(address: RoutePointResponse?) = logPoint("GDriveFromSelected", address)

    fun onEndPointSelected(address: RoutePointResponse?) = logPoint("GDriveToSelected", address)

    fun logStartSearch() = analytics.logEvent("GDriveFromSearch")

    fun logEndSearch() = analytics.logEvent("GDriveToSearch")

    fun logDriverAppOpened(uuid: String) = analytics.logEventWithParam("GDriveDriverApp", "uuid", uuid)

    fun logDriverAppDownloadOpened(uuid: String) = analytics.logEventWithParam("GDriveDriverAppDownload", "uuid", uuid)

    fun logDatePickerOpened() = analytics.logEvent("GDriveDateOpen")

    fun logDatePickerSelected() = analytics.logEvent("GDriveDateSelected")

    private fun logPoint(event: String, address: RoutePointResponse?) {
        // With no address, or an address without a type, the parameter value passed is null.
        analytics.logEventWithParam(event, "type", address?.type?.toString())
    }
}
