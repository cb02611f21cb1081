/*
 * Declares the callback contract for the order flow, mixing UI actions with tracking hooks in one
 * interface. The UI actions include showing loading, the map, messages and dialogs. The tracking
 * hooks cover route points, price, the order panel, order creation and joint trips. Callers report
 * each step through whichever implementation they hold. The interface has no state of its own, so
 * any ordering or shared data depends on the implementer.
 */
package app.analytics

import android.content.Context
import android.view.View
import com.priravik.priravik.struct.CalculateResponse
import com.priravik.priravik.struct.Order
import com.priravik.priravik.struct.RoutePointResponse
import com.priravik.priravik.struct.ServiceRoutePoint
import com.priravik.priravik.struct.TariffCategory
import app.model.OrderMessage
import java.util.Date

interface OrderFlowListener {
    fun showLoading()
    fun trackPriceChanged(calculateResponse: CalculateResponse?)
    fun trackLoginRequired()
    fun trackPointClick(pos: Int)
    fun trackPanelEvent(route: OrderMessage?)
    fun trackRouteClear()
    fun trackMapAction(pos: Int, data: RoutePointResponse?)
    fun trackPointsSwap()
    fun trackPointEdit(list: List<RoutePointResponse>, orderId: Int)
    fun clearRoutes()
    fun trackPanelReset(pos: Int)
    fun trackOrderButtonClick()
    fun showMap()
    fun showPointDetails(pos: Int)
    fun onCancelOrder()
    fun trackPanelUpdated()
    fun trackCallOperatorShown()
    fun trackPriceDetailsClick(context: Context, phone: String?, sos: Boolean)
    fun trackRouteChange(points: List<RoutePointResponse?>, servicePoints: Map<Int, ServiceRoutePoint>?)

    fun trackCreateOrder(isLoading: Boolean)

    fun trackComment(message: String)
    fun showMessage(message: String)
    fun trackPointDelete(pos: Int)
    fun showCommonOrderDialog(type: Int)
    fun showPreorderDialog()
    fun trackOrderPanel(
        anchorView: View?,
        order: Order?,
        jointTripCategories: List<TariffCategory>?
    )

    fun setPickupTime(date: Date?)

    /**
     * Callers may omit count, in which case null is passed. Kotlin forbids overriding methods from
     * restating a default value, so this default applies to every implementation.
     */
    fun clickJointTripsButton(count: Int? = null)

    fun trackJointTrips(i: Int)
    fun trackCallOperator()
}
