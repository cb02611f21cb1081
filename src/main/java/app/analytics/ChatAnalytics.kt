/*
 * Declares a single callback, fired after a chat message has been sent.
 */
package app.analytics

interface ChatAnalytics {
    fun trackChatSent()
}
