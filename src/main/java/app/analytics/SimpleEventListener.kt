/*
 * Declares two callbacks: one receives a message string, and the other carries no data.
 */
package app.analytics

interface SimpleEventListener {
    fun onMessage(message: String)
    fun onDismiss()
}
