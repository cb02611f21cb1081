/*
 * Turns main-screen actions into AnalyticsTracker events: menu and link clicks, the exit dialog,
 * city dialog answers, bottom tab switches and a user/device info event. Tab tracking keeps state
 * across calls. setCurrentTab makes the next tab switch skip its click event, and lastTabId
 * suppresses repeats of the same tab. Tab-open events read cached trips and favorites from
 * MemoryCache to attach counts. trackUserInfo logs again only when the phone id or the user value
 * changes.
 */
package app.analytics

import analytics.AnalyticsParams
import analytics.AnalyticsTracker
import analytics.OrderUtils
import android.app.Activity
import android.content.Context
import android.telephony.TelephonyManager
import cache.MemoryCache
import debug.DebugManagerWrapper
import app.extensions.filterStatuses
import app.extensions.isTrue
import app.model.Trip
import device.DeviceIdProvider
import app.utils.DeviceUtils
import utils.LocaleSettings
import com.priravik.base.R
import com.priravik.priravik.struct.City
import com.priravik.priravik.struct.LinkItem
import com.priravik.priravik.struct.Template
import com.priravik.priravik.struct.User

class MainScreenAnalytics (
    private val analytics: AnalyticsTracker,
    private val debugManager: DebugManagerWrapper,
    private val memoryCache: MemoryCache
) : MainScreenContract {

    override fun trackLinkClick(context: Context?, item: LinkItem) {
        // The af value comes from DeviceUtils.getAfId, which receives the possibly null context
        // unchanged.
        analytics.logEventWithParams("bBeDriver", AnalyticsParams.addParams(LinkedHashMap(), "type" to item.f(), "af" to DeviceUtils.getAfId(context)))
    }

    override fun trackExit() {
        analytics.logEvent("bMainBack")
    }

    /**
     * Button types read by handleCityDialog to choose bCityOk, bCityNo or bCityOther.
     */
    private var cityOkType = 0
    private val cityNoType = 1
    private val cityOtherType = 2

    override fun trackDialogPositive(user: User?, suggestedCity: Int?, listenerId: Int) {
        handleCityDialog(user, suggestedCity, cityOkType, listenerId)
    }

    override fun trackExitConfirmed() {
        analytics.logEvent("wCloseOk")
    }

    override fun trackMenuItemClick(id: Int) {
        // Ids not listed here log nothing.
        when (id) {
            R.id.preferences -> analytics.logEvent("bConf")
            R.id.about -> analytics.logEvent("bInfoApp")
            R.id.feedback -> analytics.logEvent("bSupport")
            R.id.notifications -> analytics.logEvent("bNotifications")
            R.id.non_cash -> analytics.logEvent("bNonCash")
            R.id.promocode -> analytics.logEvent("bPromoCode")
            R.id.share -> analytics.logEvent("bShareApp")
            R.id.exit -> analytics.logEvent("bExit")
        }
    }

    override fun trackExitDialogShown() {
        analytics.logEvent("wClose")
    }

    override fun trackCitySelectionOpened() {
        analytics.logEvent("sNoCity")
    }

    override fun trackCityDetected(user: User?, city: City, z: Boolean) {
        // method is "select_point" when z is true and "start" otherwise. A null user gives the
        // text "null" for id_city.
        analytics.logEventWithParams("wCity", AnalyticsParams.addParams(LinkedHashMap(),
                "id_wcity" to city.c().toString(),
                "id_city" to user?.j()?.c().toString(),
                "method" to if (z) "select_point" else "start"))
    }

    override fun trackDialogNeutral(user: User?, suggestedCity: Int?, listenerId: Int) {
        handleCityDialog(user, suggestedCity, cityOtherType, listenerId)
    }

    /**
     * Sends bCityNo directly, the same event trackDialogCancel produces, and only for listener id
     * -10.
     */
    override fun trackDialogNegative(user: User?, suggestedCity: Int?, listenerId: Int) {
        if (listenerId == -10) {
            sendCityEvent(user, suggestedCity, "bCityNo")
        }
    }

    override fun trackDialogCancel(user: User?, suggestedCity: Int?, listenerId: Int) {
        handleCityDialog(user, suggestedCity, cityNoType, listenerId)
    }


    /**
     * ignoreTabChange is set by setCurrentTab and cleared only after a tab change is processed.
     * lastTabId stays null until the first processed change.
     */
    private var ignoreTabChange: Boolean = false
    private var lastTabId: Int? = null
    /**
     * The id is ignored. The flag makes the next processed tab change skip its b…TabOpen event but
     * still log its p…TabOpen event.
     */
    override fun setCurrentTab(id: Int) {
        ignoreTabChange = true
    }

    override fun trackProfileClick() {
        analytics.logEvent("bPhone")
    }

    override fun trackTabSelected(id: Int) {
        // Any exception inside is caught and dropped. If one is thrown before the state updates at
        // the end, lastTabId keeps its old value, so the same id is processed again on the next
        // call.
        runCatching {
            // Reselecting the current tab logs nothing and leaves ignoreTabChange unchanged.
            // Example: while on trips, after setCurrentTab, selecting menu logs only pMenuTabOpen.
            // Tapping trips afterwards logs both bOrderHistoryTabOpen and pOrderHistoryTabOpen.
            if (lastTabId == null || id != lastTabId) {
                if (!ignoreTabChange) {
                    when (id) {
                        R.id.navigation_order_service, R.id.navigation_order_new ->
                            analytics.logEvent("bOrderTabOpen")
                        R.id.navigation_trips ->
                            analytics.logEvent("bOrderHistoryTabOpen")
                        R.id.navigation_favorites ->
                            analytics.logEvent("bOrderTemplatesTabOpen")
                        R.id.navigation_menu ->
                            analytics.logEvent("bMenuTabOpen")
                    }
                }

                when (id) {
                    R.id.navigation_order_service, R.id.navigation_order_new ->
                        analytics.logEvent("pOrderTabOpen")
                    R.id.navigation_trips -> {
                        // A missing or non-list cache entry becomes null before filterStatuses.
                        // The count is sent as parameter q.
                        val statusList = (memoryCache["Trips"] as? List<Trip>).filterStatuses()
                        val statusCount = OrderUtils.getCount(statusList)
                        analytics.logEventWithParam("pOrderHistoryTabOpen", "q", statusCount)
                    }
                    R.id.navigation_favorites -> {
                        // Both counts read the same Favorites entry. The two filters are exact
                        // complements, so each template, null included, passes exactly one of
                        // them.
                        val taxiCount = OrderUtils.countFiltered(memoryCache["Favorites"] as? List<Template>, NonMatchingTemplateFilter())
                        val courierCount = OrderUtils.countFiltered(memoryCache["Favorites"] as? List<Template>, MatchingTemplateFilter())
                        analytics.logEventWithParams("pOrderTemplatesTabOpen", AnalyticsParams.addParams(LinkedHashMap(), "qt" to taxiCount, "qa" to courierCount))
                    }
                    R.id.navigation_menu ->
                        analytics.logEvent("pMenuTabOpen")
                }

                ignoreTabChange = false
                lastTabId = id
            }
        }
    }


    private var lastUser: User? = null
    private var lastPhone: Long? = null
    override fun trackUserInfo(context: Activity, user: User?, idPhone: Long?, isTestGroup: Boolean?) {
        // A call with the same phone id and user j()?.c() value as the previous one returns early.
        // Both are null at start, so a first call with null values for both logs nothing.
        if (idPhone == lastPhone && user?.j()?.c() == lastUser?.j()?.c()) return
        // The pair is stored before the event is built, so a later identical call is skipped even
        // if this one threw before logging.
        lastUser = user
        lastPhone = idPhone

        val params = LinkedHashMap<String, String>()

        // user is added only for a non-null, non-empty key. LinkedHashMap keeps the parameters in
        // insertion order.
        DeviceUtils.getUserKey(context)?.takeIf { it.isNotEmpty() }?.let {
            AnalyticsParams.addParam(params, "user", it)
        }
        // A missing value becomes the text "null" for city_id and id_phone, while mcc and
        // lang_locale fall back to an empty string.
        AnalyticsParams.addParam(params, "city_id", user?.j()?.c().toString())
        AnalyticsParams.addParam(params, "id_phone", idPhone.toString())
        AnalyticsParams.addParam(params, "dev", if (DeviceUtils.isTablet(context)) "2" else "1")
        AnalyticsParams.addParam(params, "mcc", DeviceIdProvider(context, debugManager.getDebugManager()).getMcc() ?: "")
        AnalyticsParams.addParam(params, "lang_locale", LocaleSettings.getInstance().getLocale()?.toString() ?: "")
        AnalyticsParams.addParam(params, "net_type", OrderUtils.getNetType(context))
        (context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)?.let {
            if(it.networkOperatorName.isNullOrEmpty().not())
                AnalyticsParams.addParam(params, "net_name", it.networkOperatorName)
        }

        AnalyticsParams.addParam(params, "gps", if (DeviceUtils.isGpsEnabled(context)) "1" else "0")
        // employee is "1" only when isTestGroup.isTrue() holds, otherwise "0".
        AnalyticsParams.addParam(params, "employee", if(isTestGroup.isTrue()) "1" else "0")

        analytics.logEventWithParams("USER_INFO", params)
    }

    override fun trackScreenOpened() {
        analytics.logEvent("pMainScreenOpen")
    }

    private fun sendCityEvent(user: User?, suggestedCity: Int?, event: String) {
        // A null suggestedCity gives an empty id_bcity, whereas a null user gives the text "null"
        // for id_city.
        analytics.logEventWithParams(event, AnalyticsParams.addParams(LinkedHashMap(), "id_city" to user?.j()?.c().toString(), "id_bcity" to (suggestedCity?.toString() ?: "")))
    }

    // Only answers from the dialog with listener id -10 are tracked
    private fun handleCityDialog(user: User?, suggestedCity: Int?, typeButton: Int, listenerId: Int) {
        if (listenerId == -10) {
            sendCityEvent(user, suggestedCity, when (typeButton) {
                cityOkType -> "bCityOk"
                cityNoType -> "bCityNo"
                else -> "bCityOther"
            })
        }
    }

    /**
     * Accepts non-null templates whose k is 2. It feeds the qa count.
     */
    private class MatchingTemplateFilter: (Template?) -> Boolean {
        override fun invoke(t: Template?): Boolean = t != null && t.k == 2
    }

    /**
     * Complement of MatchingTemplateFilter, feeding the qt count.
     */
    private class NonMatchingTemplateFilter: (Template?) -> Boolean {
        override fun invoke(t: Template?): Boolean = t == null || t.k != 2
    }

    override fun trackLoginClick(screen: String) {
        // Sends the same bLogin event as PromoCodeAnalytics.trackPromoLogin, with the given screen
        // as source.
        analytics.logEventWithParams("bLogin", AnalyticsParams.addParam(LinkedHashMap(), "source", screen))
    }

}
