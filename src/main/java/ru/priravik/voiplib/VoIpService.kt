/*
 * Hosts a pjsua2 SIP endpoint in an Android bound service and exposes it to clients through an
 * AIDL binder. onCreate runs first: when the native library has loaded, it creates the handler and
 * network monitor that the binder methods and every send helper depend on. onBind then builds the
 * endpoint and configures it from intent extras. Binder calls drive calls and account
 * registration, mostly through the endpoint's call object. Events go back to clients as broadcasts
 * posted onto broadcastHandler, which passes each one to every registered IVoIpCallback.
 */
package ru.priravik.voiplib

import android.app.Service
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.Process
import android.os.RemoteCallbackList
import kotlin.system.exitProcess
import org.pjsip.pjsua2.IpChangeParam
import org.pjsip.pjsua2.pjsip_status_code
import org.pjsip.pjsua2.pjsua_state
import logging.Logger
import ru.priravik.voiplib.util.NetworkStateMonitor

class VoIpService : Service() {

    /**
     * Assigned only in onCreate, and only when the native library loaded; every method that posts
     * work relies on it being set.
     */
    internal lateinit var broadcastHandler: Handler

    /**
     * Null until onBind constructs it and again after onDestroy; the safe calls below turn binder
     * requests into no-ops while it is null.
     */
    private var endpoint: VoIpEndpoint? = null

    private lateinit var netMonitor: NetworkStateMonitor

    /**
     * Evaluated during construction, before onCreate; any Throwable from loading, such as a link
     * error, yields false instead of crashing.
     */
    private val isLibraryLoaded: Boolean = try {
        System.loadLibrary("pjsua2")
        true
    } catch (ex: Throwable) {
        false
    }

    /**
     * Holds clients keyed by their binder, so registering the same callback twice keeps one entry
     * and dead client processes are dropped automatically.
     */
    private val callbacks = RemoteCallbackList<IVoIpCallback>()

    private val binder = object : IVoIpService.Stub() {

        override fun unregisterCallback(callback: IVoIpCallback?) {
            callback?.let {
                callbacks.unregister(callback)
            }

            Logger.debug("VoIP", "Unregister callback")
        }

        override fun registerCallback(callback: IVoIpCallback?) {
            callback?.let {
                callbacks.register(callback)
            }

            Logger.debug("VoIP", "Register callback")
        }

        override fun registerAccount() {
            // The network monitor is started before registration is queued, so later network
            // changes can re-register through onNetworkChanged.
            if (endpoint?.call?.canRegister() == true) {
                netMonitor.start()
                broadcastHandler.post(object : Runnable {
                    override fun run() {
                        endpoint?.call?.setRegistration(true)
                    }
                })
            }
        }

        override fun notifyAudioConfig() {
            Logger.info("VoIP", "AUDIO CONFIG")
            broadcastHandler.post(object : Runnable {
                override fun run() {
                    // beginBroadcast must be paired with finishBroadcast and allows only one
                    // broadcast at a time; posting every broadcast to the single handler thread
                    // keeps them from overlapping.
                    val n = callbacks.beginBroadcast()
                    for (i in 0 until n) {
                        val callback = callbacks.getBroadcastItem(i)
                        // A failing or dead client is skipped so the remaining callbacks still
                        // receive the event.
                        runCatching {
                            callback.onAudioConfig()
                        }
                    }
                    callbacks.finishBroadcast()
                }
            })
        }

        override fun getState(): Int {
            // Falls back to 1 when there is no endpoint or call; onNetworkChanged compares this
            // value against 2.
            return endpoint?.call?.state?.get() ?: 1
        }

        override fun answerCall() {
            endpoint?.call?.answer()
        }

        override fun hangUpCall() {
            endpoint?.call?.hangUp()
        }

        override fun cancelCall() {
            endpoint?.call?.cancel()
        }

        override fun rejectCall() {
            // Rejects with the SIP 486 Busy Here status.
            endpoint?.call?.reject(pjsip_status_code.PJSIP_SC_BUSY_HERE)
        }

        override fun unregisterAccount() {
            // Stopping the monitor first keeps network changes from triggering a fresh
            // registration after the account is removed.
            if (endpoint?.call?.isRegistered == true) {
                netMonitor.stop()
                broadcastHandler.post(object : Runnable {
                    override fun run() {
                        endpoint?.call?.setRegistration(false)
                    }
                })
            }
        }

        override fun initAccount(login: String, password: String, registrar: String) {
            // Queued on the handler thread so account setup is ordered with registration and
            // broadcasts, rather than running on the binder thread.
            broadcastHandler.post(object : Runnable {
                override fun run() {
                    endpoint?.initAccount(login, password, registrar)
                }
            })
        }

        override fun sendDtmf(digit: String) {
            endpoint?.call?.sendDtmf(digit)
        }
    }

    override fun onBind(intent: Intent): IBinder? {
        // Any construction failure leaves endpoint null, so the state check below fails and the
        // bind is refused.
        endpoint = runCatching {
            VoIpEndpoint().apply {
                setUserAgent(intent.getStringExtra("EXTRA_SIP_USER_AGENT"))
            }
        }.getOrNull()

        // Configures only while the library is just created; any other state, or a
        // configure failure, refuses the bind.
        if (endpoint?.libGetState() == pjsua_state.PJSUA_STATE_CREATED) {
            try {
                endpoint?.apply {
                    with(intent) {
                        configure(
                                getStringExtra("EXTRA_SIP_LOGIN"),
                                getStringExtra("EXTRA_SIP_PASSWORD"),
                                getStringExtra("EXTRA_SIP_REG_ADDR"),
                                getStringExtra("EXTRA_SIP_STUN_ADDR"),
                                this@VoIpService
                        )
                    }
                }
            } catch (t: Throwable) {
                Logger.error("VoIP", t.toString())
                // Returning null gives the client no binder, so none of the remote methods become
                // reachable.
                return null
            }

            Logger.info("VoIP", "VoIpService - Service binding...")
            return binder
        }
        return null
    }

    override fun onCreate() {
        super.onCreate()
        if (isLibraryLoaded) {
            // A no-argument Handler binds to the looper of the thread running onCreate, so all
            // posted work runs on that thread.
            broadcastHandler = Handler()
            netMonitor = NetworkStateMonitor(this@VoIpService)
            Logger.info("VoIP", "VoIpService - CREATE SERVICE")
        }

        // Installed whether or not the library loaded; an uncaught exception on any thread is
        // reported to clients and then ends the process with status 1.
        Thread.setDefaultUncaughtExceptionHandler { _, throwable ->
            sendOnError(throwable)
            exitProcess(1)
        }
    }

    override fun onDestroy() {
        // Unregisters every client and blocks new registrations before the endpoint is torn down.
        callbacks.kill()
        endpoint?.apply {
            runCatching {
                // The library is destroyed before the wrapper object is deleted; a failure in
                // either step is swallowed so that shutdown continues.
                libDestroy()
                delete()
            }.onFailure {
                //  ignore
            }
        }
        endpoint = null
        super.onDestroy()
        runCatching {
            // Ends the whole process after the normal service teardown, so native state does not
            // outlive the service.
            Process.killProcess(Process.myPid())
        }
    }

    /**
     * Every send helper follows the same pattern: it is safe to call from any thread, and the
     * actual delivery happens later on the handler thread.
     */
    internal fun sendOnCallEstablished() {
        broadcastHandler.post(object : Runnable {
            override fun run() {
                val n = callbacks.beginBroadcast()
                for (i in 0 until n) {
                    val callback = callbacks.getBroadcastItem(i)
                    runCatching {
                        callback.onCallEstablished()
                    }
                }
                callbacks.finishBroadcast()
            }
        })
    }

    internal fun sendOnCallEnded() {
        broadcastHandler.post(object : Runnable {
            override fun run() {
                val n = callbacks.beginBroadcast()
                for (i in 0 until n) {
                    val callback = callbacks.getBroadcastItem(i)
                    runCatching {
                        callback.onCallEnded()
                    }
                }
                callbacks.finishBroadcast()
            }
        })
    }

    internal fun sendOnRinging(peer: String) {
        broadcastHandler.post(object : Runnable {
            override fun run() {
                val n = callbacks.beginBroadcast()
                for (i in 0 until n) {
                    val callback = callbacks.getBroadcastItem(i)
                    runCatching {
                        callback.onRinging(peer)
                    }
                }
                callbacks.finishBroadcast()
            }
        })
    }

    internal fun sendOnCallAnswering() {
        broadcastHandler.post(object : Runnable {
            override fun run() {
                val n = callbacks.beginBroadcast()
                for (i in 0 until n) {
                    val callback = callbacks.getBroadcastItem(i)
                    runCatching {
                        callback.onCallAnswering()
                    }
                }
                callbacks.finishBroadcast()
            }
        })
    }

    internal fun sendOnIncoming(uri: String) {
        broadcastHandler.post(object : Runnable {
            override fun run() {
                val n = callbacks.beginBroadcast()
                for (i in 0 until n) {
                    val callback = callbacks.getBroadcastItem(i)
                    runCatching {
                        callback.onIncoming(uri)
                    }
                }
                callbacks.finishBroadcast()
            }
        })
    }

    internal fun onNetworkChanged() {
        Logger.info("VoIP", "NETWORK CHANGED!")

        // Three cases: with no network the call is reported as ended; with state 1 (no endpoint or
        // call, for example) the state is below 2 and the account is re-registered; otherwise the
        // endpoint handles the IP change 300 ms later.
        if (!netMonitor.isNetworkAvailable()) {
            sendOnCallEnded()
        } else if (binder.state < 2) {
            binder.registerAccount()
        } else {
            broadcastHandler.postDelayed(object : Runnable {
                override fun run() {
                    try {
                        endpoint?.apply {
                            val restartConfig = IpChangeParam().apply {
                                // The endpoint is asked to handle the new address without
                                // restarting its SIP listener.
                                restartListener = false
                            }
                            handleIpChange(restartConfig)
                        }
                    } catch (e: Exception) {
                        // Failures from the IP change are passed to clients as errors instead of
                        // reaching the uncaught-exception handler.
                        sendOnError(e)
                    }
                }
            }, 300)
        }
    }

    internal fun sendOnError(error: Throwable) {
        // Logged right away on the calling thread, while the broadcast to clients happens later on
        // the handler thread.
        Logger.error("VoIP", error.toString())
        broadcastHandler.post(object : Runnable {
            override fun run() {
                val n = callbacks.beginBroadcast()
                for (i in 0 until n) {
                    val callback = callbacks.getBroadcastItem(i)
                    runCatching {
                        callback.onError(error.toString())
                    }
                }
                callbacks.finishBroadcast()
            }
        })
    }
}
