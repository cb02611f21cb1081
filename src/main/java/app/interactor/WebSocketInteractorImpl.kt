/*
 * Holds the latest WebSocketService and connected flag given to setConnection, and sends that flag
 * to registered listeners. It routes outgoing data: contracts go straight to the connection, and
 * other messages go through the SocketMessagesInteractor. Sends are silently dropped while the
 * target is null. Push messages are shown as dialogs on the main thread.
 */
package app.interactor

import utils.NotificationCenter
import com.priravik.priravik.api.WebSocketService
import com.priravik.priravik.struct.Contract
import com.priravik.priravik.struct.PushMessage
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class WebSocketInteractorImpl(
    private val notificationCenter: NotificationCenter
) : WebSocketInteractor {
    private var connection: WebSocketService? = null
    /**
     * A set, so adding the same listener twice keeps one entry. Both adding and notifying lock on
     * it.
     */
    private val listeners = mutableSetOf<ConnectionListener>()
    private var socketMessagesInteractor: SocketMessagesInteractor? = null
    private var connected = false

    private fun notifyListeners() {
        synchronized(listeners) {
            for (listener in listeners) {
                listener.onConnectionChanged(connected)
            }
        }
    }

    override fun receiveUniversalDialog(pushMessage: PushMessage) {
        // Runs on the main thread with a handler under the standard CoroutineExceptionHandler key,
        // so a failure in showing the dialog is only printed.
        GlobalScope.launch(Dispatchers.Main + WebSocketExceptionHandler(CoroutineExceptionHandler)) {
            notificationCenter.showUniversalDialog(pushMessage)
        }
    }

    override fun sendContract(contract: Contract) {
        connection?.sendContract(contract)
    }

    override fun sendMessage(message: Any?) {
        // A null message is dropped before reaching the messages interactor.
        message?.let {
            socketMessagesInteractor?.sendMessage(it)
        }
    }

    override fun addListener(listener: ConnectionListener) {
        synchronized(listeners) {
            listeners.add(listener)
            // Replays the current flag at once, so a listener added late starts in sync.
            listener.onConnectionChanged(connected)
        }
    }

    override fun setConnection(connection: WebSocketService?, connected: Boolean) {
        this.connection = connection
        this.connected = connected
        // Every call notifies all listeners, even when the flag is unchanged.
        notifyListeners()
    }

    override fun setSocketMessagesInteractor(socketMessagesInteractor: SocketMessagesInteractor) {
        this.socketMessagesInteractor = socketMessagesInteractor
    }

    override fun isConnected(): Boolean {
        return connected
    }
}
