package analytics

/**
 * Interface for tracking analytics events.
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
     * @param name The name of the event to log
     * @param attributes Map of parameter names to their values
     */
    fun logEventWithParams(name: String, attributes: Map<String, String>?)
}
