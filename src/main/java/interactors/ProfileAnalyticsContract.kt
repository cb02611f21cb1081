package interactors

import app.interactor.SocketMessageListener

/** A screen that gets the socket's messages while started; by default it takes none. */
interface ProfileAnalyticsContract : SocketMessageListener {
    override fun handleMessage(message: Any): Boolean = false
}
