/*
 * Sends socket messages and keeps the set of message handlers.
 */
package app.interactor

interface SocketMessagesInteractor {

    fun sendMessage(message: Any)
    fun addHandler(handler: SocketMessageListener)
    fun removeHandler(handler: SocketMessageListener)
}
