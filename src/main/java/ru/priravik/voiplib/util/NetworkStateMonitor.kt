/*
 * Forwards default-network changes to the service: each gain or loss of a network posts
 * service.onNetworkChanged onto the service's broadcastHandler, so it runs on that handler's
 * thread instead of the connectivity callback's. The started flag turns a repeated start or stop
 * into a no-op, so the callback is registered at most once.
 */
package ru.priravik.voiplib.util

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import ru.priravik.voiplib.VoIpService

/** Tells the service when the device's network changes, while an account is registered. */
class NetworkStateMonitor(private val service: VoIpService) {

    private val connectivity = service.getSystemService(ConnectivityManager::class.java)
    private var started = false

    private val callback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            changed()
        }
        override fun onLost(network: Network) {
            changed()
        }
    }

    private fun changed() {
        service.broadcastHandler.post { service.onNetworkChanged() }
    }

    fun start() {
        if (started) return
        started = true
        connectivity.registerDefaultNetworkCallback(callback)
    }

    fun stop() {
        if (!started) return
        started = false
        // runCatching drops any exception from unregistering, so stop does not throw.
        runCatching { connectivity.unregisterNetworkCallback(callback) }
    }

    fun isNetworkAvailable(): Boolean = connectivity.getNetworkCapabilities(connectivity.activeNetwork)
        ?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
}
