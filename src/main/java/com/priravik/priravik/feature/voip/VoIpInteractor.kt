package com.priravik.priravik.feature.voip

import android.content.ComponentName
import android.content.Context
import android.os.IBinder
import app.model.SipConfig
import xc.CallServiceConnection

/**
 * Calls to the driver over SIP: the account the server hands out (sip/set) goes to VoIpCallService, which stays
 * bound while the app has one; disconnect (sip/remove) lets it go.
 */
open class VoIpInteractor(private val context: Context) {

    private var account: SipConfig? = null

    private val connection = object : CallServiceConnection() {
        override fun onServiceConnected(name: ComponentName?, binder: IBinder) {
            super.onServiceConnected(name, binder)
            account?.let { connectTo(it) }
        }
    }

    private fun connectTo(account: SipConfig) {
        connection.controller?.connect(account.server!!, account.username!!, account.password!!, account.port)
    }

    open fun connect(server: String?, username: String?, password: String?, port: Int?) {
        if (server.isNullOrEmpty() || username.isNullOrEmpty() || password == null) return
        account = SipConfig(server, username, password, port).also { if (connection.isBound) connectTo(it) }
        connection.bind(context)
    }

    open fun disconnect() {
        account = null
        connection.controller?.disconnect()
        connection.unbind(context)
    }

    open fun shutdown() = disconnect()
}
