package com.priravik.priravik.feature.voip

import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.os.Binder
import android.os.Bundle
import android.os.IBinder
import android.os.SystemClock
import java.util.concurrent.CopyOnWriteArrayList
import logging.Logger
import ru.priravik.voiplib.IVoIpCallback
import ru.priravik.voiplib.IVoIpService
import ru.priravik.voiplib.VoIpService
import xc.CallListenerAdapter

/**
 * The app's side of calls over SIP: binds the VoIP library's service with the account the server handed out
 * (Controller.connect, from VoIpInteractor), opens the call screen for an incoming call and lets the screen control
 * the call through its Controller. It runs while it is bound.
 */
class VoIpCallService : Service() {

    /** When the call was connected (elapsedRealtime, the chronometer's base); 0 before. */
    var startTime = 0L
        private set
    var isActive = false
        private set
    var isEnded = true
        private set
    /** The call screen shows (it sets this when it starts and stops); Service has a hidden setForeground. */
    @set:JvmName("setCallScreenShown")
    var isForeground = false

    private val listeners = CopyOnWriteArrayList<CallListenerAdapter>()
    private var voip: IVoIpService? = null
    private var bound = false

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            voip = IVoIpService.Stub.asInterface(binder)?.apply {
                registerCallback(callback)
                registerAccount()
            }
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            voip = null
            ended()
        }

        override fun onNullBinding(name: ComponentName?) {
            Logger.error("VoIP", "The VoIP library refused the account")
        }
    }

    private val callback = object : IVoIpCallback.Stub() {
        override fun onIncoming(uri: String) {
            isEnded = false
            isActive = false
            startTime = 0L
            VoIpCallActivity.createPendingIntent(this@VoIpCallService, Bundle().apply { putString("EXTRA_PEER", uri) }).send()
        }

        override fun onRinging(peer: String) {}

        override fun onCallAnswering() {}

        override fun onCallEstablished() {
            isActive = true
            startTime = SystemClock.elapsedRealtime()
            listeners.forEach { it.onConnected() }
        }

        override fun onCallEnded() = ended()

        override fun onAudioConfig() = listeners.forEach { it.onAudioStateChanged() }

        override fun onError(error: String) {
            Logger.error("VoIP", error)
        }
    }

    private fun ended() {
        isActive = false
        isEnded = true
        listeners.forEach { it.onDisconnected() }
    }

    /** What a bound client does with the account and the call. */
    inner class Controller : Binder() {
        val state: Int
            get() = voip?.state ?: 1

        /** The SIP account (server and port of its registrar): the library's service is bound with it, or takes it. */
        fun connect(server: String, username: String, password: String, port: Int?) {
            val registrar = if (port != null) "$server:$port" else server
            voip?.let {
                it.initAccount(username, password, registrar)
                it.registerAccount()
                return
            }
            if (bound) unbindService(connection)
            bound = bindService(Intent(this@VoIpCallService, VoIpService::class.java).apply {
                putExtra("EXTRA_SIP_LOGIN", username)
                putExtra("EXTRA_SIP_PASSWORD", password)
                putExtra("EXTRA_SIP_REG_ADDR", registrar)
                putExtra("EXTRA_SIP_USER_AGENT", packageName)
            }, connection, android.content.Context.BIND_AUTO_CREATE)
        }

        fun disconnect() {
            voip?.let {
                it.hangUpCall()
                it.unregisterAccount()
                it.unregisterCallback(callback)
            }
            voip = null
            if (bound) unbindService(connection)
            bound = false
        }

        fun addListener(listener: CallListenerAdapter) = listeners.addIfAbsent(listener)

        fun removeListener(listener: CallListenerAdapter) = listeners.remove(listener)

        fun accept() = voip?.answerCall()

        fun hangUp() = voip?.hangUpCall()

        fun reject() = voip?.rejectCall()

        fun sendDtmf(digits: String) = voip?.sendDtmf(digits)
    }

    private val controller = Controller()

    /** The audio route changed (CallDialogs): the listeners hear it from the library. */
    fun notifyAudioConfig() = voip?.notifyAudioConfig()

    override fun onBind(intent: Intent): IBinder = controller

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    override fun onDestroy() {
        controller.disconnect()
        if (instance === this) instance = null
        super.onDestroy()
    }

    companion object {
        @Volatile
        var instance: VoIpCallService? = null
            private set
    }
}
