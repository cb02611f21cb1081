/*
 * Turns order-screen flow callbacks into analytics events sent through AnalyticsTracker, and keeps
 * some state between calls. trackRouteChange saves a snapshot of the route, and the joint-trip
 * events later read city values from that snapshot. trackPriceChanged stores the latest
 * CalculateResponse and clears orderCount, and trackOrderPanel later reads that response for its
 * revenue fields. trackCreateOrder sets fromButton, while trackPanelUpdated and trackOrderPanel
 * clear it, so the reported order method depends on call order. Most other callbacks log one fixed
 * event name, sometimes with this screen's name as a parameter.
 */
package app.analytics

import analytics.AnalyticsParams
import analytics.AnalyticsTracker
import analytics.OrderFilter
import analytics.OrderUtils
import android.content.Context
import android.location.Location
import android.view.View
import app.extensions.BooleanUtils
import app.model.OrderMessage
import com.priravik.base.R
import com.priravik.priravik.struct.CalculateResponse
import com.priravik.priravik.struct.Order
import com.priravik.priravik.struct.RoutePointResponse
import com.priravik.priravik.struct.ServiceRoutePoint
import com.priravik.priravik.struct.TariffCategory
import java.util.Date
import kotlin.math.ceil

/**
 * Holds state across calls, so what gets logged depends on the order in which callbacks arrive.
 */
class OrderPresenter(private val analytics: AnalyticsTracker, private val filter: OrderFilter) : OrderFlowListener {

    /**
     * Sent as the "screen" parameter on several events.
     */
    private val screenName = "OrderFragment"

    private var initial = true
    /**
     * Snapshot of the last reported route; while it is null, the next trackRouteChange always
     * reports.
     */
    private var routePoints: ArrayList<RoutePointResponse?>? = null
    /**
     * Last from-point reported in sWhenceOk, so an unchanged start point is not logged again.
     */
    private var lastFromPoint: RoutePointResponse? = null
    /**
     * Last to-point reported in sWhereOk; the service-point fallback does not update it.
     */
    private var lastToPoint: RoutePointResponse? = null
    private var fromButton = false
    /**
     * Count from the last trackJointTrips, used by clickJointTripsButton when it gets no count of
     * its own.
     */
    private var orderCount: Int? = null
    private var lastText = ""
    /**
     * Set by trackPanelReset and trackMapAction; it forces the next trackRouteChange to report,
     * blanks accuracy there, and that call clears it.
     */
    private var routeChanged = false
    private var calculateResponse: CalculateResponse? = null

    override fun trackPanelUpdated() {
        fromButton = false
    }

    override fun trackCreateOrder(fromButton: Boolean) {
        this.fromButton = fromButton
    }

    override fun trackPointClick(position: Int) {
        if (position == 0) {
            analytics.logEvent("cMeetPointScreenOpen")
        }
    }

    override fun trackPanelReset(position: Int) {
        routeChanged = true
    }

    override fun trackJointTrips(count: Int) {
        orderCount = count
        // City values come from n() of the first two snapshot points, passed through toInt(); a
        // pair is null when the point or its n() is missing.
        analytics.logEvent("wGDriveBtn", AnalyticsParams.addParams(LinkedHashMap(),
            "count" to count.toString(),
            routePoints?.getOrNull(0)?.n()?.let { "cityFrom" to it.toInt().toString() },
            routePoints?.getOrNull(1)?.n()?.let { "cityTo" to it.toInt().toString() }
        ))
    }

    override fun trackCallOperator() {
        analytics.logEvent("bBlkRegionBigCall", mapOf("desc" to "0"))
    }

    override fun trackPointEdit(points: List<RoutePointResponse>, position: Int) {
        // With more than two points, editing the last one is logged as adding an address; for
        // example, 3 points at position 2 give bAddAddress, while 2 points at position 1 give
        // bWhere.
        if (points.size > 2 && position == points.size - 1){
            analytics.logEvent("bAddAddress", "screen", screenName)
            return
        }
        if (position == 0) {
            analytics.logEvent("bWhence", "screen", screenName)

        } else if (position == 1) {
            analytics.logEvent("bWhere", "screen", screenName)
        }
    }

    override fun trackCallOperatorShown() {
        analytics.logEvent("wBlkRegionBigBtn", mapOf("desc" to "0"))
    }

    override fun trackPriceChanged(response: CalculateResponse?) {
        // Cleared so that clickJointTripsButton cannot fall back to a count from before the price
        // changed.
        orderCount = null
        calculateResponse = response
    }

    override fun trackRouteChange(
        points: List<RoutePointResponse?>,
        servicePointStatusMap: Map<Int, ServiceRoutePoint>?
    ) {
        // Report only when a point was added, removed or replaced since the last report
        if (routePoints == null || routePoints?.size != points.size || runCatching {
                // runCatching turns any exception during the comparison into false, meaning no
                // change detected.
                points.indices.any { index ->
                    val previous = routePoints?.get(index)
                    val current = points[index]
                    (current == null && previous != null) ||
                        (current != null && previous == null) ||
                        (current != null && !current.isSameAs(previous))
                }
            }.getOrDefault(false) || routeChanged) {
            // An empty route logs nothing but still replaces the snapshot below.
            if (points.isNotEmpty()) {
                // Point From
                if (points[0]?.isSameAs(lastFromPoint) == false) {

                    // Distance between the previous and new start locations in metres, rounded up:
                    // 12.3 m becomes "13". A null result is sent as an empty string.
                    val dictionary = BooleanUtils.locationDiff(lastFromPoint?.z(), points[0]?.z()) { from: Location, to: Location ->
                        ceil(from.distanceTo(to)).toInt().toString()
                    }
                    lastFromPoint = points[0]

                    // "1" only when the start point came from a suggestion.
                    val sa = if (points[0]?.y() == RoutePointResponse.PointSource.Suggested) "1" else "0"

                    // Blank rather than "0" when the point has no template.
                    val fa = if (points[0]?.getTemplate() != null) "1" else ""
                    // Blank when the change came from a reset or map action.
                    val accuracy = if (routeChanged) "" else points[0]?.z()?.accuracy?.toString() ?: ""
                    val name: kotlin.String? = points[0]?.getName(-1)

                    analytics.logEvent("sWhenceOk", mapOf(Pair("sa", sa), Pair("name", name ?: ""), Pair("fa", fa), Pair("dict", dictionary ?: ""), Pair("accuracy", accuracy)))
                }
                // When a second point exists, it is logged only if it differs from lastToPoint;
                // otherwise the service point under key 1 is logged on every report.
                if (points.size > 1 && points[1] != null) {
                    if (points[1]?.isSameAs(lastToPoint) == false) {
                        val uin = points[1]?.getName(-1)
                        lastToPoint = points[1]

                        analytics.logEvent("sWhereOk", "name", uin ?: "")
                    }
                } else if (servicePointStatusMap != null && servicePointStatusMap[1] != null) {
                    analytics.logEvent("sWhereOk", "name", servicePointStatusMap[1]?.getName())
                }
            }
            // A new list, so the next comparison runs against this call's points even if the
            // caller's list changes later.
            routePoints = ArrayList()
            for (point in points) {
                routePoints?.add(point)
            }
        }
        // Cleared on every call, even when nothing was reported.
        routeChanged = false
    }

    override fun setPickupTime(date: Date?) {
        if (date != null) {
            analytics.logEvent("sTimePre")
        } else {
            analytics.logEvent("sTimeNo")
        }
    }

    override fun showMessage(tariffClassId: String) {
        analytics.logEvent("bTariff", AnalyticsParams.addParams(LinkedHashMap(), "screen" to screenName, "idTariff" to tariffClassId))
    }
    override fun trackMapAction(position: Int, routePoint: RoutePointResponse?) {
        routeChanged = true
    }

    override fun clickJointTripsButton(count: Int?) {
        // An explicit count wins; otherwise the stored orderCount is used, and if both are null
        // the count pair is null.
        analytics.logEvent("bGDriveBtn", AnalyticsParams.addParams(LinkedHashMap(),
            (count ?: orderCount)?.let { "count" to it.toString() },
            routePoints?.getOrNull(0)?.n()?.let { "cityFrom" to it.toInt().toString() },
            routePoints?.getOrNull(1)?.n()?.let { "cityTo" to it.toInt().toString() }
        ))
    }

    override fun showCommonOrderDialog(type: Int) {
        analytics.logEvent("sOrderError", "reason", type.toString())
    }

    override fun showPreorderDialog() {
        analytics.logEvent("bPay", AnalyticsParams.addParam(LinkedHashMap(), "screen", screenName))
    }

    override fun trackPanelEvent(route: OrderMessage?) {
        if (route == null)
            return

        // Maps each message subtype to a reason code. IdleMessage gives null and logs nothing, and
        // unlisted subtypes give -1; for example, HintMessage logs sOrderError with reason "109".
        val type: Int? = when (route) {
           is OrderMessage.IdleMessage ->  null
           is OrderMessage.TitleMessage -> 100
           is OrderMessage.PlainTextMessage -> 101
           is OrderMessage.CountryMessage -> 102
           is OrderMessage.FooterMessage -> 103
           is OrderMessage.HeaderMessage -> 104
           is OrderMessage.DismissedMessage -> 105
           is OrderMessage.PositionMessage -> 106
           is OrderMessage.CaptionMessage -> 107
           is OrderMessage.EmptyMessage -> 108
           is OrderMessage.HintMessage -> 109
           is OrderMessage.HintTextMessage -> 110
           is OrderMessage.OptionListMessage -> 111
           is OrderMessage.TextOnlyMessage -> 112
           is OrderMessage.SubtitleMessage -> 113
           is OrderMessage.LoadingMessage -> 114
           is OrderMessage.IndexedTextMessage -> 115
            else -> -1
         }

        if (type != null) {
            showCommonOrderDialog(type)
        }
    }

    override fun showMap() {
        analytics.logEvent("bPayLogin")
    }

    override fun trackOrderButtonClick() {
        analytics.logEvent("cOrder")
    }

    override fun clearRoutes() {
        analytics.logEvent("bTime", AnalyticsParams.addParam(LinkedHashMap(), "screen", screenName))
    }

    override fun trackPointDelete(position: Int) {
        if (position == 0) {
            analytics.logEvent("sClearMeetPointMain")
        }

    }

    override fun trackPointsSwap() {
        analytics.logEvent("sShiftMarks", "screen", screenName)

    }

    override fun trackPriceDetailsClick(context: Context, phone: String?, funcResult: Boolean) {
        // No status pair when phone is null. Otherwise the status is "2" if funcResult is false,
        // "3" if phone equals the mdash string resource, and "1" in other cases.
        val status = phone?.let {
            "status" to if (funcResult) {
                if (it == context.getString(R.string.mdash)) "3" else "1"
            } else "2"
        }
        analytics.logEvent("cPriceOrderTab", AnalyticsParams.addParams(LinkedHashMap(), status))
    }

    override fun trackRouteClear() {
        analytics.logEvent("sDelMark", "screen", screenName)
    }

    override fun trackLoginRequired() {
        analytics.logEvent("bOrderLogin")
    }

    override fun trackComment(text: String) {

        // Logs only on a change from empty to exactly one character: "" to "a" logs, "a" to "ab"
        // does not, and clearing then typing again logs again.
        if (lastText.isEmpty() && text.length == 1) {
            analytics.logEvent("cPointMain", "screen", screenName)
        }
        lastText = text
    }

    override fun showLoading() {
        // Logs the same event that setPickupTime sends for a null date.
        analytics.logEvent("sTimeNo")
    }

    override fun trackOrderPanel(v: View?, order: Order?, tariffCategories: List<TariffCategory>?) {
        // Any exception in the body is swallowed, and fromButton is still reset afterwards.
        runCatching {
            order?.let {
                val uin = it.paymentMethod?.code()
                val oplevel = OrderUtils.getOpId(it)
                val com = OrderUtils.getComId(it)
                val tariffs = OrderUtils.getTariffIds(it)
                // Decides below whether the REVENUE and CURRENCY pairs are included.
                val showPrices = filter.isRevenueShown(it.I())
                val p = uin
                // The helpers return -1 when there is no value, which becomes a null pair value.
                val op = if (oplevel != -1) oplevel.toString() else null
                val com_str = if (com != -1) com.toString() else null
                val tariff_str = if (tariffs.isNotEmpty()) tariffs.joinToString(",") else null
                // "1" when the order's priority ids contain the id from getPriorityId().
                val up = if (OrderUtils.getPriorityIds(it).contains(OrderUtils.getPriorityId())) "1" else null
                // One less than the size of I(); a size of 3 gives "2".
                val m = (it.I().size-1).toString()
                val drId = it.deeplinkTaskId
                // "button" only when trackCreateOrder(true) came before this call; onDone or this method
                // resets it.
                val method = if (fromButton) "button" else "auto"
                // REVENUE and CURRENCY come from the last trackPriceChanged response; CURRENCY
                // defaults to "RUB" when the response or its b() is null.
                analytics.logEvent(
                    "bOrder",
                    AnalyticsParams.addParams(
                        LinkedHashMap(),
                        "p" to p,
                        "op" to op,
                        "com" to com_str,
                        "t" to tariff_str,
                        "up" to up,
                        "marks" to m,
                        "reforgid" to drId,
                        "method" to method,
                        if (showPrices) "REVENUE" to (calculateResponse?.e()?.toString()) else null,
                        if (showPrices) "CURRENCY" to (calculateResponse?.b() ?: "RUB") else null,
                        it.w()?.let { o_id -> "o_id" to o_id.toString() }
                    ))

                // Logs bDeliveryOrder when the DELIVERY category has an entry whose e() is among
                // the order's tariff ids.
                tariffCategories?.firstOrNull { it.c() == "DELIVERY" }?.k()?.firstOrNull { tariffs.contains(it.e()) }?.let {
                    if (it != null)
                        analytics.logEvent("bDeliveryOrder")
                }

                // The first DAILY_ESSENTIAL entry matching the order's tariffs picks the event by
                // its g(); values other than Massage and Cleaning log nothing.
                tariffCategories?.firstOrNull { it.c() == "DAILY_ESSENTIAL" }?.k()?.firstOrNull {
                            tariffs.contains(it.e()) }.let {
                    if (it != null) {
                        if (it.g() == "Massage")
                            analytics.logEvent("bOrderMassage")
                        else if (it.g() == "Cleaning")
                            analytics.logEvent("bOrderCleaning")
                    }
                }
            }
        }
        // Resets the flag so the next order is "auto" unless trackCreateOrder(true) comes first.
        fromButton = false
    }

    override fun showPointDetails(pos: Int) {}

    override fun onCancelOrder() {}
}

// The tracker's one-parameter and map calls under the name this presenter uses.
private fun AnalyticsTracker.logEvent(name: String, params: Map<String, String>?) = logEventWithParams(name, params)

/**
 * Forwards a single name-value parameter to logEventWithParam.
 */
private fun AnalyticsTracker.logEvent(name: String, paramName: String, value: String?) = logEventWithParam(name, paramName, value)
