package com.priravik.priravik.ui.widgets

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.priravik.base.R
import network.NetworkManager

/**
 * The status line over a screen: shows "no network connection" while the device is offline,
 * from the moment it is bound to a screen until that screen stops.
 */
class StatusView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs), NetworkManager.NetworkStateListener, DefaultLifecycleObserver {

    private val networkManager by lazy { NetworkManager(context) }

    init {
        setText(R.string.no_network_connection)
    }

    fun bind(owner: LifecycleOwner) {
        owner.lifecycle.removeObserver(this)
        owner.lifecycle.addObserver(this)
        networkManager.register(this)
        onNetworkStateChanged(networkManager.isConnected())
    }

    override fun onNetworkStateChanged(connected: Boolean) {
        visibility = if (connected) GONE else VISIBLE
    }

    override fun onStop(owner: LifecycleOwner) {
        networkManager.unregister(this)
        owner.lifecycle.removeObserver(this)
    }
}
