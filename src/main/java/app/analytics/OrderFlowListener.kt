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
    /**
     * calculateResponse may be null, so implementations must handle the null case.
     */
    fun onCalculateResponse(calculateResponse: CalculateResponse?)
    fun hideKeyboard()
    fun selectPoint(pos: Int)
    fun showRoute(route: OrderMessage?)
    fun onBack()
    fun onRoutePointUpdated(pos: Int, data: RoutePointResponse?)
    fun onRefresh()
    fun setRoutePoints(list: List<RoutePointResponse>, orderId: Int)
    fun clearRoutes()
    fun removePoint(pos: Int)
    fun onConfirm()
    fun showMap()
    fun showPointDetails(pos: Int)
    fun onCancelOrder()
    fun onDone()
    fun onStartTrip()
    fun openCall(context: Context, phone: String?, sos: Boolean)
    /**
     * servicePoints may be null, apart from an empty map.
     */
    fun updateServicePoints(points: List<RoutePointResponse?>, servicePoints: Map<Int, ServiceRoutePoint>?)

    fun setLoading(isLoading: Boolean)

    fun showError(message: String)
    fun showMessage(message: String)
    fun showRoutePoint(pos: Int)
    fun showCommonOrderDialog(type: Int)
    fun showPreorderDialog()
    /**
     * The anchor view, the order and the category list may each be null.
     */
    fun showJointTripsMenu(
        anchorView: View?,
        order: Order?,
        jointTripCategories: List<TariffCategory>?
    )

    fun setPickupTime(date: Date?)

    /**
     * Callers may omit count. Overrides inherit the null default and cannot restate it.
     */
    fun clickJointTripsButton(count: Int? = null)

    fun highlightPoint(i: Int)
    fun dismissDialog()
}
