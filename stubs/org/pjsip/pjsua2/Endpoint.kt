// Stand-in for PJSIP's pjsua2 library (org.pjsip.pjsua2, a native library with Java bindings, not served by any
// registry): the endpoint, its configuration and library states, with the members the app's VoIP library calls.
// The library only keeps its state here; the accounts (Account.kt) do the SIP work over plain TCP.
@file:Suppress("ClassName")

package org.pjsip.pjsua2

/** pjsua's library states. */
object pjsua_state {
    const val PJSUA_STATE_NULL = 0
    const val PJSUA_STATE_CREATED = 1
    const val PJSUA_STATE_INIT = 2
    const val PJSUA_STATE_STARTING = 3
    const val PJSUA_STATE_RUNNING = 4
    const val PJSUA_STATE_CLOSING = 5
}

class UaConfig {
    var userAgent: String = "pjsua2"
    val stunServer = mutableListOf<String>()
}

class EpConfig {
    val uaConfig = UaConfig()
}

class IpChangeParam {
    var restartListener = true
}

open class Endpoint {
    private var state = pjsua_state.PJSUA_STATE_NULL
    internal var libConfig = EpConfig()
        private set

    fun libCreate() {
        check(state == pjsua_state.PJSUA_STATE_NULL) { "the library is already created" }
        state = pjsua_state.PJSUA_STATE_CREATED
    }

    fun libInit(config: EpConfig) {
        check(state == pjsua_state.PJSUA_STATE_CREATED) { "the library is not created" }
        // the library takes a copy: what the caller sets afterwards is not seen
        this.libConfig = EpConfig().apply {
            uaConfig.userAgent = config.uaConfig.userAgent
            uaConfig.stunServer.addAll(config.uaConfig.stunServer)
        }
        state = pjsua_state.PJSUA_STATE_INIT
    }

    fun libStart() {
        check(state == pjsua_state.PJSUA_STATE_INIT) { "the library is not initialized" }
        state = pjsua_state.PJSUA_STATE_RUNNING
        instance = this
    }

    fun libGetState(): Int = state

    /** The address changed: every registered account registers again (its connection is made anew). */
    fun handleIpChange(param: IpChangeParam) {
        check(state == pjsua_state.PJSUA_STATE_RUNNING) { "the library is not running" }
        Account.live.filter { it.isRegistered }.forEach { it.setRegistration(true) }
    }

    /** Ends every account's calls and registration. */
    fun libDestroy() {
        state = pjsua_state.PJSUA_STATE_CLOSING
        Account.live.toList().forEach { it.delete() }
        state = pjsua_state.PJSUA_STATE_NULL
        if (instance === this) instance = null
    }

    open fun delete() {}

    companion object {
        @Volatile internal var instance: Endpoint? = null
    }
}
