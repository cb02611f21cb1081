/*
 * Declares the order panel's marker and address hooks. OrderPanelAnalytics pairs onAddAddress with
 * a later onMarksAdded or onCancelAddMark.
 */
package app.analytics

import com.priravik.priravik.struct.RoutePointResponse
import com.priravik.priravik.struct.route_meta.RoutePoint

interface OrderPanelCallbacks {

    fun onWhenceMarkerOk()

    fun onMarks()

    fun onCancelAddMark()

    fun onAddAddress(map: Boolean)

    fun onMarksAdded(index: Int, resp: RoutePointResponse?, added: List<RoutePoint>?)

}
