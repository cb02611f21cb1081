package analytics

/**
 * Interface for tracking analytics events.
 * A null params map means the event is logged with no parameters.
 */
interface AnalyticsTracker {
    /**
     * Logs an analytics event without parameters.
     *
     * @param name The name of the event to log
     */
    fun logEvent(name: String)

    /**
     * Logs an analytics event with a single parameter.
     *
     * @param name The name of the event to log
     * @param paramName The name of the parameter
     * @param value The value of the parameter
     */
    fun logEventWithParam(name: String, paramName: String, value: String?)

    /**
     * Logs an analytics event with multiple parameters.
     *
     * @param trigger The name of the event to log
     * @param params Map of parameter names to their values
     */
    fun logEventWithParams(trigger: String, params: Map<String, String>?)
}
