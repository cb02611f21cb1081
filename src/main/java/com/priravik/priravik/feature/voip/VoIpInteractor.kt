package com.priravik.priravik.feature.voip

/**
 * Calls to the driver over SIP. VoIP needs the native PJSIP library, which this build does not
 * have, so this one ignores the SIP settings it is given.
 */
open class VoIpInteractor {
    open fun connect(server: String?, username: String?, password: String?, port: Int?) {}
    open fun disconnect() {}
    open fun shutdown() = disconnect()
}
