package ru.priravik.voiplib

import org.pjsip.pjsua2.AccountConfig
import org.pjsip.pjsua2.AuthCredInfo
import org.pjsip.pjsua2.Endpoint
import org.pjsip.pjsua2.EpConfig

/**
 * The service's PJSIP endpoint: the library is created with it, initialized with the user agent and STUN server
 * and started by configure, and holds the one SIP account with its call (call, null until an account is set).
 */
class VoIpEndpoint : Endpoint() {

    private val config = EpConfig()
    private lateinit var service: VoIpService

    var call: VoIpCall? = null
        private set

    init {
        libCreate()
    }

    fun setUserAgent(userAgent: String?) {
        if (userAgent != null) config.uaConfig.userAgent = userAgent
    }

    /** Starts the library (with the STUN server, if any) and sets the account, when the login is given. */
    fun configure(login: String?, password: String?, registrar: String?, stun: String?, service: VoIpService) {
        this.service = service
        if (!stun.isNullOrEmpty()) config.uaConfig.stunServer.add(stun)
        libInit(config)
        libStart()
        if (login != null && password != null && registrar != null) initAccount(login, password, registrar)
    }

    /** A new account in place of the one before (whose call ends); registrar is host:port. */
    fun initAccount(login: String, password: String, registrar: String) {
        call?.delete()
        call = VoIpCall(service, AccountConfig().apply {
            idUri = "sip:$login@${registrar.substringBefore(':')}"
            regConfig.registrarUri = "sip:$registrar"
            sipConfig.authCreds.add(AuthCredInfo("digest", "*", login, 0, password))
        })
    }
}
