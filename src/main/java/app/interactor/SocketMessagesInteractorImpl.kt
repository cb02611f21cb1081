/*
 * Queues messages and delivers them on the main dispatcher to every registered listener, dropping
 * a message once any listener reports it consumed. Messages that no listener consumes stay queued
 * for later passes. Each vector is locked on itself, and delivery takes the messages lock before
 * the listeners lock.
 */
package app.interactor

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.util.Vector

internal class SocketMessagesInteractorImpl(private val webSocketInteractor: WebSocketInteractor) : SocketMessagesInteractor {
    private val listeners = Vector<SocketMessageListener>()
    private val messages = Vector<Any>()

    override fun addHandler(listener: SocketMessageListener) {
        synchronized(listeners) {
            // Hooks this object into the web socket interactor whenever the list goes from empty
            // to one listener.
            if (listeners.isEmpty()) {
                webSocketInteractor.setSocketMessagesInteractor(this)
            }
            if (!listeners.contains(listener)) {
                listeners.add(listener)
            }
            // Runs a delivery pass so the new listener receives messages that are already queued.
            notifyListeners()
        }
    }

    override fun removeHandler(listener: SocketMessageListener) {
        synchronized(listeners) {
            listeners.remove(listener)
        }
    }

    override fun sendMessage(message: Any) {
        synchronized(messages) {
            messages.add(message)
            notifyListeners()
        }
    }

    private fun notifyListeners() {
        // Each call launches a separate asynchronous pass, so sendMessage returns before any
        // listener runs.
        GlobalScope.launch(kotlinx.coroutines.Dispatchers.Main) {
            synchronized(messages) {
                val iterator = messages.iterator()
                while (iterator.hasNext()) {
                    val message = iterator.next()
                    synchronized(listeners) {
                        // every listener sees the message; it leaves the queue once any of them handled it
                        var removed = false
                        val listenersIterator = listeners.iterator()
                        while (listenersIterator.hasNext()) {
                            val listener = listenersIterator.next()
                            val consumed = listener.handleMessage(message)
                            // The flag stops a second consuming listener from calling remove
                            // again, which Iterator.remove would reject.
                            if (consumed && !removed) {
                                iterator.remove()
                                removed = true
                            }
                        }
                    }
                }
            }
        }
    }
}
