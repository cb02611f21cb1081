/*
 * Sends analytics events about network calls: a failure event for a failed request, and a timing
 * event for a response whose action is on a list read from remote config. The list is parsed from
 * the cached config string on first use by trackResponse. If that value is missing or malformed,
 * the list is empty and no timing events are sent.
 */
package app.analytics

import android.content.Context
import analytics.AnalyticsParams
import analytics.AnalyticsTracker
import app.extensions.orZero
import utils.ThreadUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.priravik.tools.DeviceInfo
import com.priravik.tools.remoteconfig.RemoteConfigManager
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.request
import io.ktor.http.contentLength

class ApiRequestTracker(
    private val context: Context,
    private val remoteConfigManager: RemoteConfigManager,
    private val analytics: AnalyticsTracker
) : ErrorReporter {

    /**
     * Lazy, so the cached string is read once and later config changes are not picked up. Null
     * entries and empty strings are dropped from the parsed list.
     */
    private val apiNames: List<String> by lazy {
        runCatching {
            Gson().fromJson<List<String>>(
                remoteConfigManager.getCachedString("apiNamesForTimeTrack"),
                object : TypeToken<List<String>>() {}.type
            )
        }.getOrNull()
            ?.filterNotNull()
            ?.filter { x -> x.isNotEmpty() }
            ?: listOf()
    }

    override fun trackFailedRequest(context: Context, action: String, stNet: Boolean, error: Throwable) {
        // stNet is sent as "1" or "0", and the error is reported only by its exception class
        // simple name, not its message.
        analytics.logEventWithParams("sFailedRequest", AnalyticsParams.withParams(
            hashMapOf<String, String?>(),
            "st_net" to if (stNet) "1" else "0",
            "error" to error::class.java.simpleName,
            "mnc" to DeviceInfo.getMNC(context).toString(),
            "method" to action,
            "screen" to ThreadUtils.screenName(context)
        ))
    }

    override fun trackResponse(action: String, response: HttpResponse) {
        // Any exception here, including one from initialising the lazy list, is caught and
        // discarded. The caller sees no error and no event is sent.
        runCatching {
            // The action is matched without regard to case, so action "Orders" matches entry
            // "orders". The time sent is the response timestamp minus the request timestamp.
            apiNames.firstOrNull { action.equals(it, true) }?.also { serviceName ->
                analytics.logEventWithParams(
                    "RequestInfo", mapOf(
                        "name" to action,
                        "method" to response.request.method.value,
                        "time" to (response.responseTime.timestamp - response.requestTime.timestamp).toString(),
                        "code" to response.status.value.toString(),
                        "cLength" to response.contentLength().orZero().toString(),
                    )
                )
            }
        }
    }
}
