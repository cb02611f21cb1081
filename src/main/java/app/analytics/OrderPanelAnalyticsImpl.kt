/*
 * Logs order panel events: option changes, the add-address action, and the result of adding a
 * mark. The awaitingMark flag connects the last two steps. trackAddAddress sets it, and
 * cancelAddMark or the next result clears it. So a mark result is logged only if trackAddAddress
 * came before it and no cancel came between them.
 */
package app.analytics

import analytics.AnalyticsParams
import analytics.AnalyticsTracker
import com.priravik.priravik.struct.Option
import com.priravik.priravik.struct.RoutePointResponse
import com.priravik.priravik.struct.route_meta.RoutePoint

private const val EVENT_CHANGE_OPTION = "cChangeOption"
private const val EVENT_ADD_MARK = "cAddMark"
private const val EVENT_ADD_ADDRESS = "bAddAddress"

private const val VALUE_ADD_MARK = "0"

private const val PARAM_ST = "st"
private const val PARAM_ID = "id"
private const val PARAM_CNT = "cnt"

class OrderPanelAnalyticsImpl(private val analytics: AnalyticsTracker) :
    OrderPanelTracker {

    private var awaitingMark = false
    private val screenName = "OrderPanelFragment"

    /**
     * st is "0" for a null, empty or blank option value, and "1" otherwise. If the option is null,
     * its id is the null literal, and toString turns it into the text "null".
     */
    override fun trackChangeOption(option: Option?) {
        analytics.logEventWithParams(EVENT_CHANGE_OPTION,
            AnalyticsParams.addParams(LinkedHashMap(),
                PARAM_ST to (if (option?.value().isNullOrBlank()) "0" else "1"),
                PARAM_ID to option?.id().toString()))
    }

    override fun trackAddMarkResult(index: Int, response: RoutePointResponse?, addressResult: List<RoutePoint>?) {
        if (awaitingMark) {
            // The count is the number of route points returned, or an empty string when the list
            // is null.
            val cnt = addressResult?.size?.toString() ?: ""
            analytics.logEventWithParams(EVENT_ADD_MARK, mapOf(PARAM_CNT to cnt))
        }
        // The flag is cleared whether or not an event was logged. Without this, a later result
        // arriving without a new add-address call would be logged too.
        awaitingMark = false
    }

    override fun cancelAddMark() {
        awaitingMark = false
    }

    override fun trackAddAddress() {
        awaitingMark = true
        analytics.logEventWithParams(EVENT_ADD_ADDRESS, mapOf("screen" to screenName, "type" to VALUE_ADD_MARK))
    }

}
