package network

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

/** Whether the device has a working network connection. */
class NetworkManager(context: Context) {

    private val connectivity =
        context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager

    /** Told when the connection comes or goes. */
    interface NetworkStateListener {
        fun onNetworkStateChanged(connected: Boolean)
    }

    fun isConnected(): Boolean {
        val manager = connectivity ?: return false
        val capabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return false
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    fun isOnline(): Boolean = isConnected()

    fun isAvailable(): Boolean = isConnected()
}
