/*
 * Handler for socket messages; returns whether it consumed the message.
 */
package app.interactor

interface SocketMessageListener {
    fun handleMessage(message: Any): Boolean
}
