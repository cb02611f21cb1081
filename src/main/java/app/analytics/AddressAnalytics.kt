/*
 * Turns address-search screen callbacks into analytics events sent through the injected
 * AnalyticsTracker, either as a bare event name or as a parameter map built by
 * AnalyticsParams.fill. Some callbacks only set private flags that a later call reads and clears.
 * onHouseNumberHintShown feeds onQueryChanged, onHomeClicked feeds onBackClicked, and
 * onAddressesListShown feeds the re-search check in onQueryChanged. So the order of calls on one
 * instance decides which events are sent.
 */
package app.analytics

import android.content.pm.PackageManager
import androidx.recyclerview.widget.RecyclerView
import analytics.AnalyticsParams
import analytics.AnalyticsTracker
import app.extensions.isTrue
import com.priravik.priravik.struct.RoutePointResponse
import com.priravik.priravik.struct.ServiceRoutePoint

class AddressAnalytics(val analytics: AnalyticsTracker) : AddressEvents {
    /**
     * Previous query, with null stored as empty; it detects the first typed character and whether
     * the text grew.
     */
    private var lastQuery: String = ""
    /**
     * Counts every list shown, duplicates included, and is never reset.
     */
    private var queryCount: Int = 0
    /**
     * Query, shown and total of the last SearchResults event sent, kept so identical repeats are
     * skipped.
     */
    private var lastResult: Triple<String, Int, Int>? = null
    /**
     * Set by onHomeClicked and cleared by every onBackClicked; it selects the method value arrow
     * or back.
     */
    private var isArrowPressed: Boolean = false
    private var isHouseNumberSearch: Boolean = false
    private var isSearching: Boolean = false
    private var isPermissionPending: Boolean = false
    /**
     * Gives the st code for addressSelected. A non-empty template wins over the kind, so a Street
     * with a template gives 8, not 1. Coordinates gives 9, and kinds not listed give 0.
     */
    private fun address(address: RoutePointResponse): Int {
        return when {
            address.getTemplate().isNullOrEmpty().not() -> 8
            address.getKind() == RoutePointResponse.Kind.Coordinates -> 9
            else -> when (address.getKind()) {
                RoutePointResponse.Kind.Street -> 1
                RoutePointResponse.Kind.FullAddress -> 2
                RoutePointResponse.Kind.RuralPoi -> 3
                RoutePointResponse.Kind.UrbanPoi -> 4
                RoutePointResponse.Kind.City -> 6
                RoutePointResponse.Kind.Village -> 7
                else -> 0
            }
        }
    }

    override fun onScreenOpened() {
        analytics.logEvent("pSearchAddressOpen")
    }

    /**
     * Only the first permission and the first grant result count; empty arrays give type ? and
     * button no.
     */
    override fun onPermissionsResult(permissions: Array<out String>, grantResults: IntArray, screen: String) {
        analytics.logEventWithParams(
            "bPermission",
            AnalyticsParams.fill(
                LinkedHashMap(),
                "type" to if (permissions.isNotEmpty()) permissions[0] else "?",
                "button" to if (grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) "yes" else "no",
                "name" to screen
            )
        )
    }

    override fun onZoomIn(screen: String) {
        analytics.logEventWithParams(
            "bMapNavigation",
            AnalyticsParams.fill(
                LinkedHashMap(),
                "type" to "in",
                "name" to screen
            )
        )
    }

    override fun onZoomOut(screen: String) {
        analytics.logEventWithParams(
            "bMapNavigation",
            AnalyticsParams.fill(
                LinkedHashMap(),
                "type" to "out",
                "name" to screen
            )
        )
    }

    override fun onVoiceRecognized() {
        analytics.logEvent("bSearchSpeak")
    }

    override fun onHouseNumberHintShown() {
        isHouseNumberSearch = true
        analytics.logEvent("wHouseNumberSearchString")
    }

    override fun attachScrollListener(view: RecyclerView?) {
        // A null view attaches nothing, and each call adds one more listener to the view.
        view?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            private var dy: Int? = null
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                this.dy = dy
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Only the sign of the latest delta matters, so a scroll whose last step had
                    // dy 3 logs ScrollDown; zero or no scroll logs nothing.
                    val value = (this.dy ?: 0)
                    when {
                        value > 0 -> analytics.logEvent("ScrollDown")
                        value < 0 -> analytics.logEvent("ScrollUp")
                    }
                    this.dy = null
                }
            }
        })
    }

    override fun onRegionNotAvailable() {
        analytics.logEventWithParams("wBlkRegionBigBtn", mapOf("desc" to "1"))
    }

    override fun onHomeClicked() {
        isArrowPressed = true
    }

    override fun onDriversShown(count: Int) {
        analytics.logEventWithParam("sShowCarsSearchAddress", "cars", count.toString())
    }

    override fun onAddressConfirmed(prevAddress: RoutePointResponse, position: Int) {
        // The pending flag is set by searchMap and cleared here or by onSearchFocusChanged(true).
        if (isPermissionPending) isPermissionPending = false
        // Coordinates addresses send a coordinates flag instead of a name, and a null name becomes
        // an empty string.
        analytics.logEventWithParams(
            "bAddressMapOk",
            when (prevAddress.getKind()) {
                RoutePointResponse.Kind.Coordinates -> mapOf("coordinates" to "1")
                else -> mapOf("name" to (prevAddress.getName(position) ?: ""))
            }
        )
    }

    override fun onAddressesListShown(query: String, shown: Int, total: Int, apiQuery: String?, apiCount: Int) {
        // Counted before the duplicate check, so identical repeats still raise the count and mark
        // a search as shown.
        queryCount++
        isSearching = true
        val last = lastResult
        // A null lastResult makes every comparison true, so the first list is always logged.
        if (last?.first != query || last?.second != shown || last?.third != total) {
            lastResult = Triple(query, shown, total)
            // NumberUserSees falls back to total when shown is outside 0..total, so shown 12 with
            // total 10 sends 10. NumberAPI is apiCount only when apiQuery equals query, otherwise
            // 0.
            analytics.logEventWithParams(
                "SearchResults",
                AnalyticsParams.fill(
                    LinkedHashMap(),
                    "Query" to query,
                    "NumberUserSees" to if (shown in 0..total) shown.toString() else total.toString(),
                    "NumberUser" to total.toString(),
                    "NumberAPI" to (if (query == apiQuery) apiCount else 0).toString()
                )
            )
        }
    }

    override fun onQueryChanged(query: String?) {
        // Going from empty to one character covers the first keystroke and also typing again after
        // the field was cleared.
        if (lastQuery.isEmpty() && (query?.length ?: 0) == 1) {
            analytics.logEvent("cSearchAddress")
        }
        if (isHouseNumberSearch) {
            // Logs only if the text grew after the hint; the flag clears either way, so only one
            // change is judged.
            if (lastQuery.isNotEmpty() && lastQuery.length < (query?.length ?: 0)) {
                analytics.logEvent("cHouseNumberSearchString")
            }
            isHouseNumberSearch = false
        }
        // Needs a list shown since the last change, more than one list overall and a longer query.
        // For example, Len to Lenin with isSearching true and queryCount 2 logs the event.
        val reSearch = isSearching && !query.isNullOrEmpty() && queryCount > 1 && lastQuery.length < query.length
        isSearching = false
        if (reSearch) {
            analytics.logEvent("cReSearchAddress")
        }
        lastQuery = query ?: ""
    }

    override fun addressSelected(address: RoutePointResponse, placeId: Int?, allAddresses: List<RoutePointResponse?>) {
        // Any exception while building the parameters or logging is caught and dropped, so the
        // event is simply not sent.
        runCatching {
            // Position is the first index that isSameAs the address, or -1 if none matches. Number
            // counts null entries too, and check_template is 1 if any entry has a non-empty
            // template.
            analytics.logEventWithParams("cAddress", AnalyticsParams.fill(LinkedHashMap(),
                "st" to address(address).toString(),
                "type" to address.getType()?.name,
                "check_template" to allAddresses.any { !it?.getTemplate().isNullOrEmpty() }.let { if (it) "1" else "0" },
                "history_address" to (if (address.getHistoryId() <= 0) null else "0"),
                "Position" to allAddresses.indexOfFirst { (it?.isSameAs(address)).isTrue() }.toString(),
                "Number" to allAddresses.size.toString(),
                "Name" to address.getName(placeId)
            ))
        }
    }

    override fun onServicePointSelected(point: ServiceRoutePoint?, allAddresses: List<RoutePointResponse>) {
        runCatching {
            point?.let {
                analytics.logEventWithParams("cAddress", AnalyticsParams.fill(LinkedHashMap(),
                    "type" to "driver",
                    "Number" to allAddresses.size.toString(),
                    "Name" to point.getName()
                ))
            }
        }
    }

    override fun onBackClicked(response: RoutePointResponse?, position: Int, shouldLog: Boolean) {
        if (response != null && shouldLog) {
            analytics.logEventWithParams(
                "bBackSearchWhence",
                AnalyticsParams.fill(
                    LinkedHashMap(),
                    "name" to (response.getName(position) ?: ""),
                    "method" to if (isArrowPressed) "arrow" else "back"
                )
            )
        }
        // Cleared on every call, even when nothing is logged, so an arrow press never carries over
        // to a later back.
        isArrowPressed = false
    }

    override fun onSearchFocusChanged(pending: Boolean) {
        // onSearchFocusChanged(false) leaves the pending flag unchanged.
        if (pending) isPermissionPending = false
    }

    override fun onEmptyAddressSelected(allAddresses: List<RoutePointResponse>) {
        analytics.logEventWithParams(
            "cAddress",
            AnalyticsParams.fill(
                LinkedHashMap(),
                "type" to "map",
                "Number" to allAddresses.size.toString()
            )
        )
    }

    override fun onMapMoved() {
        analytics.logEvent("bSearchMap")
        isPermissionPending = true
    }

    override fun onCallCenterClicked() {
        analytics.logEventWithParams("bBlkRegionBigCall", mapOf("desc" to "1"))
    }

    override fun onAddressChosen() {
        analytics.logEvent("sAddressReady")
    }
}
