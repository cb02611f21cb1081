/*
 * Logs order panel events. The addingMark flag links the add-address step to the later marks-added
 * result: onAddAddress sets it, and onMarksAdded logs cAddMark only while it is set and then
 * clears it, as onCancelAddMark also does.
 */
package app.analytics

import analytics.AnalyticsTracker
import com.priravik.priravik.struct.RoutePointResponse
import com.priravik.priravik.struct.route_meta.RoutePoint

class OrderPanelAnalytics(private val analytics: AnalyticsTracker) : OrderPanelCallbacks {

    private val screenName = "OrderPanelFragment"

    private var addingMark = false

    override fun onWhenceMarkerOk() = analytics.logEvent("sWhenceMarkerOk")

    override fun onMarks() = analytics.logEvent("wMarks")

    override fun onCancelAddMark() {
        addingMark = false
    }

    override fun onAddAddress(map: Boolean) {
        addingMark = true
        analytics.logEventWithParams("bAddAddress", mapOf("screen" to screenName, "type" to if (map) "1" else "0"))
    }

    override fun onMarksAdded(index: Int, resp: RoutePointResponse?, added: List<RoutePoint>?) {
        // cnt is the size of added, or an empty string when added is null. The index and resp
        // arguments are not used.
        if (addingMark) analytics.logEventWithParams("cAddMark", mapOf("cnt" to (added?.size?.toString() ?: "")))
        addingMark = false
    }

}
