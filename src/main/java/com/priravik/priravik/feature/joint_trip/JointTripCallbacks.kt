package com.priravik.priravik.feature.joint_trip

import android.content.Intent
import com.priravik.priravik.struct.JointTripInfo
import com.priravik.priravik.struct.route_meta.RoutePoint
import java.util.Date

/** What the joint-trip steps tell their screen (JointTripActivity). */
interface JointTripCallbacks {
    /** The search was confirmed for this route and date: the results follow. */
    fun onRouteAndDateChanged(points: List<RoutePoint>?, date: Date?)

    /** Back from the results to the search, keeping its route and date. */
    fun load(points: List<RoutePoint>?, date: Date?)

    /** A step wants another screen (e.g. the driver app or the store). */
    fun handleIntent(intent: Intent?)

    /** A seat was booked on this trip. */
    fun handleTripInfo(info: JointTripInfo)
}
