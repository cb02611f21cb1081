/*
 * Reports connectivity through ConnectivityManager. isConnected looks for the internet capability
 * on the active network. register wraps each listener in a default-network callback stored in a
 * map keyed by that listener, which lets unregister find the callback and remove it. isOnline and
 * isAvailable return the same answer as isConnected.
 */
package network

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Handler
import android.os.Looper
import java.util.concurrent.ConcurrentHashMap

/** Whether the device has a working network connection. */
class NetworkManager(context: Context) {

    /**
     * A null manager makes isConnected false, and register and unregister then leave the system
     * untouched.
     */
    private val connectivity =
        context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager

    /** Told when the connection comes or goes. */
    interface NetworkStateListener {
        fun onNetworkStateChanged(connected: Boolean)
    }

    fun isConnected(): Boolean {
        val manager = connectivity ?: return false
        // With no active network, or no capabilities for it, the answer is false.
        val capabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return false
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    private val callbacks = ConcurrentHashMap<NetworkStateListener, ConnectivityManager.NetworkCallback>()
    private val main = Handler(Looper.getMainLooper())

    /** [listener] is told, on the main thread, each time the connection comes or goes. */
    fun register(listener: NetworkStateListener) {
        val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                main.post { listener.onNetworkStateChanged(true) }
            }

            override fun onLost(network: Network) {
                // The state is checked again because another network may still be up, so a loss
                // can be reported as true.
                main.post { listener.onNetworkStateChanged(isConnected()) }
            }
        }
        // Registering the same listener again unregisters its previous callback, so the listener
        // is never told twice.
        callbacks.put(listener, callback)?.let { connectivity?.unregisterNetworkCallback(it) }
        connectivity?.registerDefaultNetworkCallback(callback)
    }

    fun unregister(listener: NetworkStateListener) {
        // An unknown listener is ignored.
        callbacks.remove(listener)?.let { connectivity?.unregisterNetworkCallback(it) }
    }

    fun isOnline(): Boolean = isConnected()

    fun isAvailable(): Boolean = isConnected()
}
