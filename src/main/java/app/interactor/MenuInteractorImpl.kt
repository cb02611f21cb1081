/*
 * Keeps the menu state in a repository and passes socket updates on to menu listeners. A socket
 * message that is a MenuState is stored, then reported as an overall count followed by one call
 * per item. The object registers as a connection listener when it is constructed, but as a socket
 * message handler only while at least one listener is attached. Menu clicks are sent over the
 * socket and then saved locally, and on each reconnect the repository's menu items are sent again
 * as one batch.
 */
package app.interactor

import app.data.AuthDataRepository
import app.data.MenuStateRepository
import app.model.MenuItem2
import app.model.MenuState
import com.priravik.priravik.struct.Contract
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers

class MenuInteractorImpl (private val menuStateRepository: MenuStateRepository, private val webSocketInteractor: WebSocketInteractor,
                          private val socketMessagesInteractor: SocketMessagesInteractor,
                          private val authDataRepository: AuthDataRepository) : ConnectionListener, TripsController, SocketMessageListener {

    /**
     * Every access, including notification, synchronizes on this set, so adds and removes wait for
     * an in-progress notification to finish.
     */
    private val listeners = mutableSetOf<MenuStateListener>()

    init {
        webSocketInteractor.addListener(this)
    }

    private fun notifyItemChanged(type: String, count: Int?) {
        synchronized(listeners) {
            listeners.forEach { it.onItemChanged(type, count) }
        }
    }

    private fun notifyCountChanged(count: Int?) {
        synchronized(listeners) {
            listeners.forEach { it.onCountChanged(count) }
        }
    }

    override suspend fun start() {
        menuStateRepository.clearAllMenuItemsClicks()
    }


    override fun stop() {
        menuStateRepository.clearMenuState()
    }


    /**
     * Returns true only for a MenuState, which tells the socket layer this handler consumed the
     * message; the count is reported before the items.
     */
    override fun handleMessage(message: Any): Boolean {
        if (message is MenuState) {
            menuStateRepository.setMenuState(message)
            notifyCountChanged(message.count)
            message.items.forEach {notifyItemChanged(it.type, it.count)}

            return true
        }
        return false
    }

    override fun getState(): MenuState? = menuStateRepository.getMenuState()

    override fun addListener(listener: MenuStateListener) {
        synchronized(listeners) {
            // Registration with the socket layer follows the first listener and is undone in
            // removeListener when the last one leaves, so messages go unhandled while nobody
            // listens.
            if (listeners.isEmpty()) {
                socketMessagesInteractor.addHandler(this)
            }
            listeners.add(listener)
        }
    }

    override fun removeListener(listener: MenuStateListener) {
        synchronized(listeners) {
            listeners.remove(listener)
            if (listeners.isEmpty()) {
                socketMessagesInteractor.removeHandler(this)
            }
        }
    }

    /**
     * The click is sent first and stored second, so if sending throws, the click is not saved.
     */
    override suspend fun handleEvent(type: String) {
        val userId = authDataRepository.getUserId()
        webSocketInteractor.sendContract(Contract.create("menu_click", "set", MenuItem2(type, userId)))
        menuStateRepository.saveMenuItemClick(type, userId)
    }

    /**
     * Runs on the IO dispatcher outside any caller's scope, and failures are only printed; a
     * disconnect does nothing.
     */
    override fun onConnectionChanged(connected: Boolean) {
        val handler = Dispatchers.IO + CoroutineExceptionHandler { _, e ->
            e.printStackTrace()
        }
        GlobalScope.launch(handler) {
            if (connected) {
                val list = menuStateRepository.getMenuItems()
                webSocketInteractor.sendContract(Contract.create("menu_clicks", "set", list))
            }
        }
    }

}
