/*
 * Declares the web-socket facade: it keeps the current connection and connected flag, notifies
 * connection listeners, sends contracts and messages, and shows universal dialogs from push
 * messages.
 */
package app.interactor

import com.priravik.priravik.api.WebSocketService
import com.priravik.priravik.struct.Contract
import com.priravik.priravik.struct.PushMessage

interface WebSocketInteractor {
    fun receiveUniversalDialog(message: PushMessage)
    fun sendContract(contract: Contract)
    fun sendMessage(message: Any?)
    fun addListener(listener: ConnectionListener)
    fun setConnection(connection: WebSocketService?, connected: Boolean)
    fun setSocketMessagesInteractor(socketMessagesInteractor: SocketMessagesInteractor)
    fun isConnected(): Boolean
}
