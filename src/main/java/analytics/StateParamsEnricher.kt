/*
 * Adds app-state attributes to events: a login flag, an active-trip flag, the user id and active
 * trip ids. Each attribute is gated by the tracker type. It reads the cached "LOGIN" and "Trips"
 * entries from memoryCache and writes them into a copy of params, which is returned with the name.
 * An empty name yields null.
 */
package analytics

import androidx.core.util.Pair
import app.extensions.filterStatuses
import app.model.Trip
import com.priravik.priravik.struct.LoginResponse as AuthResult
import cache.MemoryCache
import app.account.storage.UserPreferencesCache
import analytics.SessionAwareTracker as RoutePointViewModel
import status.StatusFilter

class StateParamsEnricher(
    private val memoryCache: MemoryCache,
    private val userPreferencesCache: UserPreferencesCache,
) : EventParamProcessor {

    companion object {}

    override fun process(
        analytics: AnalyticsTracker,
        name: String?,
        params: Map<String, String>?
    ): Pair<String?, Map<String, String>?>? {
        if (name?.isEmpty() == true) {
            return null
        }
        if (!isEventAllowed(name)) {
            return Pair.create(name, params)
        }
        // The work is done on a copy, so the caller's map is never modified, and a null params
        // value becomes an empty map.
        val enrichedParams = params?.let { HashMap(it) } ?: HashMap()
        // If any step throws, the attributes set so far are kept and the rest are skipped, while
        // the event is still returned.
        runCatching {
            // 1. Add login attribute
            if (isAttributeAllowed("login", analytics)) {
                val authResult = memoryCache.get("LOGIN")
                // Login counts as "1" only when both a cached login exists and the stored account
                // is filled.
                enrichedParams["login"] = if (authResult != null
                    && userPreferencesCache.isAccountFilled()
                ) {
                    "1"
                } else {
                    "0"
                }
            }

            // 2. Add order attribute
            if (isAttributeAllowed("order", analytics)) {
                val statuses = StatusFilter.filter(
                    (memoryCache.get("Trips") as? List<Trip>).filterStatuses()
                )
                // Trips are passed through filterStatuses and then StatusFilter.filter, and
                // "order" is "1" when any trip remains.
                enrichedParams["order"] = if (statuses.isNotEmpty()) "1" else "0"
            }

            // 3. Add id_phone attribute
            if (isAttributeAllowed("id_phone", analytics)) {
                // When no login is cached, or the cached value is not an AuthResult, "0" is sent.
                val phoneId = (memoryCache.get("LOGIN") as? AuthResult)?.userId
                    ?.toString() ?: "0"
                enrichedParams["id_phone"] = phoneId
            }

            // 4. Add id_order attribute
            if (isAttributeAllowed("id_order", analytics)) {
                val statuses = StatusFilter.filter(
                    (memoryCache.get("Trips") as? List<Trip>).filterStatuses()
                )
                // For remaining trips with ids 12 and 15, the value is "12, 15". With no remaining
                // trips, it is "".
                enrichedParams["id_order"] = if (statuses.isNotEmpty()) {
                    statuses.map { it.id }.joinToString(", ")
                } else ""
            }
        }
        return Pair.create(name, enrichedParams)
    }

    private fun isEventAllowed(name: String?): Boolean {
        return true
    }

    private fun isAttributeAllowed(attrName: String, analytics: AnalyticsTracker): Boolean {
        val isValid = when (attrName) {
            "id_phone" -> analytics is RoutePointViewModel
            "id_order" -> analytics is RoutePointViewModel
            "order" -> analytics !is RoutePointViewModel
            else -> true
        }
        // "id_phone" and "id_order" are limited to the tracker imported as RoutePointViewModel,
        // while "order" goes to every other tracker. A DebugEventLogger receives all four
        // attributes.
        return isValid || analytics is DebugEventLogger
    }

}
