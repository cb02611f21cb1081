/*
 * Declares callbacks that log events named by a string, alone or with a count or a source.
 */
package app.analytics

interface StringEventAnalytics {
    fun trackEvent(event: String)
    fun trackEventCount(event: String, count: Int)
    fun trackEventSource(event: String)
}
