package app.analytics

import androidx.recyclerview.widget.RecyclerView
import com.priravik.priravik.struct.RoutePointResponse
import com.priravik.priravik.struct.ServiceRoutePoint

/**
 * Analytics hooks for address search. Implementations may keep state between calls, so the order
 * of calls changes what gets logged.
 */
interface AddressEvents {
    fun searchAddressOpened()
    fun permissionResult(permissions: Array<out String>, grantResults: IntArray, screen: String)
    fun mapNavigationIn(screen: String)
    fun mapNavigationOut(screen: String)
    fun searchSpeak()
    fun houseNumberSearch()
    fun attachScrollListener(view: RecyclerView?)
    fun regionBigButtonClick()
    fun markArrowPressed()
    fun showCarsSearchAddress(count: Int)
    fun addressMapOk(prevAddress: RoutePointResponse, position: Int)
    fun searchResults(query: String, shown: Int, total: Int, apiQuery: String?, apiCount: Int)
    fun onQueryChanged(query: String?)
    fun addressSelected(address: RoutePointResponse, placeId: Int?, allAddresses: List<RoutePointResponse?>)
    fun driverAddress(point: ServiceRoutePoint?, allAddresses: List<RoutePointResponse>)
    /**
     * Even when shouldLog is false, implementations may use this call to reset per-search state.
     */
    fun backSearch(response: RoutePointResponse?, position: Int, shouldLog: Boolean)
    fun setBackPending(pending: Boolean)
    fun mapAddresses(allAddresses: List<RoutePointResponse>)
    fun searchMap()
    fun regionBigCall()
    fun addressReady()
}
