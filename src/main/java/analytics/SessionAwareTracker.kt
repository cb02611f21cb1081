/*
 * Wraps an AnalyticsSink so that session params, such as device id, base id, login id, locale and
 * location, are set on the sink before events are forwarded. The params are pushed once at
 * construction and pushed again whenever a "USER_INFO" or "initAnalytics" event arrives. Both
 * single-param overloads route through logEventWithParams.
 */
package analytics

import android.content.Context
import app.extensions.orDefault
import com.priravik.analytics.data.models.SessionParam
import location.LocationCenter
import app.account.storage.UserPreferencesCache
import sink.AnalyticsSink
import utils.LocaleSettings
import utils.ThreadUtils

/**
 * Tracker that pushes session params to the analytics sink before forwarding events:
 * - Device ID (UDID)
 * - Base ID
 * - Login ID
 * - Locale information
 * - Location data
 *
 * Session params are refreshed when user info is logged or analytics is initialized.
 */
class SessionAwareTracker(
    private val context: Context,
    private val locationCenter: LocationCenter,
    private val userPreferencesCache: UserPreferencesCache,
    private val analytics: AnalyticsSink
) : AnalyticsTracker {
    /**
     * Runs during construction, so the account cache and locale settings must already be readable
     * at that point.
     */
    init {
        pushSessionParams()
    }

    override fun logEvent(name: String) {
        logEventWithParams(name, emptyMap())
    }

    override fun logEventWithParam(name: String, paramName: String, value: String?) {
        val attributes = mapOf(paramName to (value ?: ""))
        logEventWithParams(name, attributes)
    }

    override fun logEventWithParams(name: String, attributes: Map<String, String>?) {
        // The refresh happens before the event is forwarded, so the event goes out with the
        // updated session values.
        if (name == "USER_INFO" || name == "initAnalytics") {
            pushSessionParams()
        }
        // The location is refreshed on every event but only when it is known. In contrast,
        // pushSessionParams sends the location even when it is null.
        val location = locationCenter.lastLocation
        if (location != null) {
            analytics.setSessionParam(SessionParam.Location(location))
        }

        if (isNotInitEvent(name, attributes)) {
            analytics.logEvent(name, attributes ?: emptyMap())
        }
    }

    private fun pushSessionParams() {
        val udid = ThreadUtils.getUdid(context) ?: ""
        analytics.setSessionParam(SessionParam.Udid(udid))

        val baseId = userPreferencesCache.getAccount().city?.id.orDefault()
        analytics.setSessionParam(SessionParam.IdBase(baseId))

        // A missing user id is sent as -1.
        val loginId = userPreferencesCache.getAccount().userId?.toInt() ?: -1
        analytics.setSessionParam(SessionParam.IdLogin(loginId))

        // The language code is preferred; the locale's language is the fallback, and "" is sent
        // when neither exists.
        val locale = LocaleSettings.instance.language?.languageCode
            ?: LocaleSettings.instance.locale?.language
        analytics.setSessionParam(SessionParam.Locale(locale ?: ""))

        val location = locationCenter.lastLocation
        analytics.setSessionParam(SessionParam.Location(location))
    }

    /**
     * The attributes are ignored. "initAnalytics" only triggers the session refresh and is never
     * forwarded to the sink.
     */
    private fun isNotInitEvent(name: String, attributes: Map<String, String>?) = name != "initAnalytics"

}
