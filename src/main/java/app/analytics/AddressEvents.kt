/*
 * Declares the callbacks an address-search screen reports, from opening and permissions through
 * map moves, queries, result lists and selections. AddressAnalytics implements them, and some must
 * arrive in order, such as the hint before the next query change.
 */
package app.analytics

import androidx.recyclerview.widget.RecyclerView
import com.priravik.priravik.struct.RoutePointResponse
import com.priravik.priravik.struct.ServiceRoutePoint

interface AddressEvents {
    fun onScreenOpened()
    fun onPermissionsResult(permissions: Array<out String>, grantResults: IntArray, screen: String)
    fun onZoomIn(screen: String)
    fun onZoomOut(screen: String)
    fun onVoiceRecognized()
    fun onHouseNumberHintShown()
    fun attachScrollListener(view: RecyclerView?)
    fun onRegionNotAvailable()
    fun onHomeClicked()
    fun onDriversShown(count: Int)
    fun onAddressConfirmed(prevAddress: RoutePointResponse, position: Int)
    /**
     * In AddressAnalytics, apiCount is reported only when apiQuery matches query, and a shown
     * value outside 0..total is replaced by total.
     */
    fun onAddressesListShown(query: String, shown: Int, total: Int, apiQuery: String?, apiCount: Int)
    fun onQueryChanged(query: String?)
    fun addressSelected(address: RoutePointResponse, placeId: Int?, allAddresses: List<RoutePointResponse?>)
    fun onServicePointSelected(point: ServiceRoutePoint?, allAddresses: List<RoutePointResponse>)
    fun onBackClicked(response: RoutePointResponse?, position: Int, shouldLog: Boolean)
    fun onSearchFocusChanged(pending: Boolean)
    fun onEmptyAddressSelected(allAddresses: List<RoutePointResponse>)
    fun onMapMoved()
    fun onCallCenterClicked()
    fun onAddressChosen()
}
