package analytics

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.priravik.priravik.struct.Order
import com.priravik.priravik.struct.Tariff
import com.priravik.priravik.struct.Template
import com.priravik.priravik.struct.status.Status

/**
 * Values the trackers put into event params.
 */
object OrderUtils {

    /** The referral id a deep link carries (extra or query parameter refOrgId); null without one. */
    fun refId(intent: Intent?): String? =
        intent?.getStringExtra("refOrgId") ?: runCatching { intent?.data?.getQueryParameter("refOrgId") }.getOrNull()

    /** The referral id of the link the app was first launched with. */
    fun initialRefId(intent: Intent?): String? = refId(intent)

    /** The list's size as text, "0" for none. */
    fun getCount(list: List<*>?): String = (list?.size ?: 0).toString()

    /** How many templates pass the filter, as text. */
    fun countFiltered(list: List<Template?>?, filter: (Template?) -> Boolean): String =
        (list?.count(filter) ?: 0).toString()

    /** The active network: "wifi", "mobile", "ethernet", "other", or "none". */
    fun getNetType(context: Context): String {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return "none"
        val caps = manager.getNetworkCapabilities(manager.activeNetwork) ?: return "none"
        return when {
            caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "mobile"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ethernet"
            else -> "other"
        }
    }

    /** The order's id, status code and tariff, as the trip events carry them. */
    fun orderParams(status: Status?, tariff: Tariff?): MutableMap<String, String> =
        AnalyticsParams.of(
            LinkedHashMap(),
            "oid" to status?.orderId?.toString(),
            "o_status" to status?.statusCode,
            "t" to tariff?.id?.toString()
        ).toMutableMap()

    /** The carrier (operator) serving the order; -1 for none. */
    fun getOpId(order: Order): Int = order.carrier?.id ?: -1

    /** The company whose account pays for the order; -1 for none. */
    fun getComId(order: Order): Int = order.paymentMethod?.ownerId ?: -1

    fun getTariffIds(order: Order): List<Int> = order.tariffIds

    /** The keys of the options chosen for the order. */
    fun getPriorityIds(order: Order): List<String> = order.options.orEmpty().filter { it.isSelected }.mapNotNull { it.key }

    /** The key of the option that asks for a car first. */
    fun getPriorityId(): String = "priority"

    /** The short name of a screen's class: ".feature.main.MainActivity" gives "MainActivity". */
    fun screenName(screen: String): String = screen.substringAfterLast('.')
}
