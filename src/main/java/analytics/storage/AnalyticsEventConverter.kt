/*
 * Turns analytics event fields into storable values and back: geo data as Gson JSON text and
 * status as its integer value. Any serialization failure yields null instead of throwing.
 */
package analytics.storage

import com.google.gson.Gson
import com.priravik.analytics.data.entity.AnalyticsEvent
import network.ApiCall

class AnalyticsEventConverter {
    fun toJson(value: AnalyticsEvent.GeoData?): String? {
        return try {
            Gson().toJson(value)
        } catch (ex: Throwable) {
            null
        }
    }

    fun fromJson(value: String?): AnalyticsEvent.GeoData? {
        // Null, empty or whitespace-only text counts as no geo data.
        if (value.isNullOrBlank()) {
            return null
        }
        return try {
            Gson().fromJson<AnalyticsEvent.GeoData>(value, GeoDataTypeToken().type)
        } catch (ex: Throwable) {
            null
        }
    }

    fun statusToValue(value: AnalyticsEvent.Status?): Int? {
        return value?.value
    }

    fun statusFromValue(value: Int?): AnalyticsEvent.Status {
        // Status.fromValue alone decides the result for null or unknown integers.
        return AnalyticsEvent.Status.fromValue(value)
    }

    class GeoDataTypeToken: ApiCall<AnalyticsEvent.GeoData>()

}
