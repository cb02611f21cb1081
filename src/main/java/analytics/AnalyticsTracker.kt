package analytics

/**
 * A null params map means the event is logged with no parameters.
 */
interface AnalyticsTracker {

    fun logEvent(name: String)

    fun logEventWithParam(name: String, paramName: String, paramValue: String?)

    fun logEventWithParams(name: String, params: Map<String, String>?)
}
