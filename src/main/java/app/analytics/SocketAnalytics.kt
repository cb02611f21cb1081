/*
 * Contract for socket events: connect, disconnect with or without an error, and incoming messages.
 */
package app.analytics

import com.priravik.priravik.struct.SocketMessage

interface SocketAnalytics {

	fun onConnected()

	fun onDisconnectedWithError(t: Throwable)

	fun onMessage(message: SocketMessage?)

	fun onDisconnected(code: Int, reason: String)
}
