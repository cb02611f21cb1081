/*
 * For the events "bOrder" and "DEVICE_INFO" sent to non-Firebase trackers, all params are packed
 * into a single "parameters" entry holding a Gson JSON string. Keys listed in excludeEvents are
 * pulled out first, so they stay top-level entries beside "parameters". All other events pass
 * through unchanged.
 */
package analytics

import androidx.core.util.Pair
import com.google.gson.Gson

class JsonParamsProcessor(private val excludeEvents: List<String>?) : EventParamProcessor {

    private val gson = Gson()

    override fun process(
        analytics: AnalyticsTracker,
        name: String?,
        params: Map<String, String>?
    ): Pair<String?, Map<String, String>?>? {
        // Only an empty name is rejected here; a null name passes through to the result.
        if (name?.isEmpty() == true) {
            return null
        }

        if (isJsonEventName(name) && isNotLocalTracker(analytics)) {
            val newParams = mutableMapOf<String, String>()
            val excludedParams = mutableMapOf<String, String>()
            // Despite its name, excludeEvents holds param keys. Each matching key is copied into
            // excludedParams and removed from params, so it is not serialized into the JSON.
            excludeEvents?.forEach { excludeEvent ->
                if (excludeEvent.isNotEmpty() && params?.containsKey(excludeEvent) == true) {
                    excludedParams[excludeEvent] = params?.get(excludeEvent) ?: ""
                    (params as? MutableMap<String, String>)?.remove(excludeEvent)
                }
            }
            params?.let {
                // If serialization throws, the failure is swallowed and "parameters" is left out,
                // so only the excluded keys are sent.
                runCatching {
                    val json = gson.toJson(it)
                    newParams["parameters"] = json
                }
            }
            if (excludedParams.isNotEmpty()) {
                newParams.putAll(excludedParams)
            }
            return Pair.create(name, newParams)
        }
        return Pair.create(name, params)
    }

    private fun isNotLocalTracker(analytics: AnalyticsTracker): Boolean {
        return analytics !is FirebaseEventTracker
    }

    private fun isJsonEventName(name: String?): Boolean {
        return name == "bOrder" || name == "DEVICE_INFO"
    }

}
