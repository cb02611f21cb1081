/*
 * Interface for tracking a screen by source, an action, a count or a click.
 */
package app.analytics

interface EventContract {
    fun trackScreen(source: String)

    fun trackEvent(action: String)

    fun trackCount(count: Int)

    fun trackClick()
}
