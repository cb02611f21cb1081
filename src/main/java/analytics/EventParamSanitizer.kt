/*
 * Cleans an event before it is sent: whitespace is stripped from the event name and from each
 * param key, and empty results are dropped. Length caps apply only when the tracker is a
 * FirebaseEventTracker. The three private helpers share this pattern, and process() assembles
 * their results into a new map.
 */
package analytics

import androidx.core.util.Pair
import app.extensions.yes

/**
 * Removes whitespace from event and parameter names. For [FirebaseEventTracker] names are
 * cut to 40 characters and parameter values to 100 characters.
 */
class EventParamSanitizer : EventParamProcessor {

    override fun process(
        analytics: AnalyticsTracker,
        name: String?,
        params: Map<String, String>?
    ): Pair<String?, Map<String, String>?>? {
        // A null or empty name is rejected before any params are examined.
        if (name.isNullOrEmpty()) {
            return null
        }

        val sanitizedName = sanitizeEventName(name, analytics)
        val sanitizedParams = mutableMapOf<String, String>()
        params?.forEach {
            val newKey = sanitizeParamName(it.key, analytics)
            val newValue = truncateParamValue(it.value, analytics)
            // A key made only of whitespace filters to "" and is dropped together with its value.
            // Two keys that differ only by whitespace, such as "a b" and "ab", collapse into one
            // entry, and the later one in iteration order wins.
            if (!newKey.isNullOrEmpty() && !newValue.isNullOrEmpty()) {
                sanitizedParams[newKey] = newValue
            }
        }
        // A name made only of whitespace, such as " \t", filters to "" and yields null even though
        // it passed the first check.
        return if (sanitizedName.isNullOrEmpty()) {
            null
        } else {
            Pair.create(sanitizedName, sanitizedParams)
        }
    }

    private fun sanitizeEventName(eventName: String?, analytics: AnalyticsTracker): String? {
        val sanitized = eventName?.filter { !it.isWhitespace() }
        // With a Firebase tracker, a 45-character name keeps its first 40 characters. Other
        // trackers get the stripped name at any length.
        return if (analytics is FirebaseEventTracker && sanitized?.isNotEmpty().yes) {
            sanitized?.take(40)
        } else {
            sanitized
        }
    }

    private fun sanitizeParamName(paramName: String?, analytics: AnalyticsTracker): String? {
        val sanitized = paramName?.filter { !it.isWhitespace() }
        return if (analytics is FirebaseEventTracker && sanitized?.isNotEmpty().yes) {
            sanitized?.take(40)
        } else {
            sanitized
        }
    }

    private fun truncateParamValue(paramValue: String?, analytics: AnalyticsTracker): String? {
        // Values keep their whitespace; only the length is capped, at 100 characters and only for
        // Firebase.
        return if (analytics is FirebaseEventTracker && paramValue?.isNotEmpty().yes) {
            paramValue?.take(100)
        } else {
            paramValue
        }
    }

}
