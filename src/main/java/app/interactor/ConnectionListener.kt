/*
 * Callback that is told whether a connection is now available.
 */
package app.interactor

interface ConnectionListener {
    fun onConnectionChanged(isConnected: Boolean)
}
