// Stand-in for PJSIP's pjsua2 library (org.pjsip.pjsua2, native, not served by any registry): a call of an account,
// its states and status codes. No media: answering, DTMF and hanging up go to the other party as lines over the
// account's connection (200 <call>, INFO <call> <digits>, 486 <call>, BYE <call>); ACK and BYE come back.
@file:Suppress("ClassName")

package org.pjsip.pjsua2

object pjsip_inv_state {
    const val PJSIP_INV_STATE_NULL = 0
    const val PJSIP_INV_STATE_CALLING = 1
    const val PJSIP_INV_STATE_INCOMING = 2
    const val PJSIP_INV_STATE_EARLY = 3
    const val PJSIP_INV_STATE_CONNECTING = 4
    const val PJSIP_INV_STATE_CONFIRMED = 5
    const val PJSIP_INV_STATE_DISCONNECTED = 6
}

object pjsip_status_code {
    const val PJSIP_SC_OK = 200
    const val PJSIP_SC_REQUEST_TERMINATED = 487
    const val PJSIP_SC_BUSY_HERE = 486
    const val PJSIP_SC_DECLINE = 603
}

class CallOpParam {
    var statusCode: Int = 0
}

class CallInfo(val state: Int, val remoteUri: String, val lastStatusCode: Int)

class OnCallStateParam

open class Call(private val account: Account, val id: Int) {
    @Volatile private var state = pjsip_inv_state.PJSIP_INV_STATE_INCOMING
    @Volatile private var lastStatusCode = 0

    init {
        check(account.remoteIds.containsKey(id)) { "no call $id" }
        account.calls[id] = this
    }

    fun getInfo(): CallInfo = CallInfo(state, account.remoteUris[id].orEmpty(), lastStatusCode)

    /** 200 takes the incoming call (it is confirmed when the other party acknowledges); another code refuses it. */
    fun answer(prm: CallOpParam) {
        check(state == pjsip_inv_state.PJSIP_INV_STATE_INCOMING) { "the call is not ringing" }
        if (prm.statusCode != pjsip_status_code.PJSIP_SC_OK) return hangup(prm)
        account.send("200 ${account.remoteIds[id]}")
        change(pjsip_inv_state.PJSIP_INV_STATE_CONNECTING, 200)
    }

    /** Ends the call: a ringing one is refused with the code given (603 by default), another one ends with BYE. */
    fun hangup(prm: CallOpParam) {
        if (state == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) return
        val code = if (state == pjsip_inv_state.PJSIP_INV_STATE_INCOMING) prm.statusCode.takeIf { it >= 300 } ?: pjsip_status_code.PJSIP_SC_DECLINE else 200
        runCatching { account.send((if (code == 200) "BYE" else "$code") + " ${account.remoteIds[id]}") }
        ended(code)
    }

    fun dialDtmf(digits: String) {
        check(state == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) { "the call is not confirmed" }
        account.send("INFO ${account.remoteIds[id]} $digits")
    }

    internal fun receive(message: String) {
        when (message) {
            "ACK" -> change(pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED, 200)
            "BYE", "CANCEL" -> ended(if (message == "BYE") 200 else pjsip_status_code.PJSIP_SC_REQUEST_TERMINATED)
        }
    }

    internal fun ended(code: Int) {
        if (state == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) return
        account.calls.remove(id)
        change(pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED, code)
    }

    private fun change(state: Int, code: Int) {
        this.state = state
        lastStatusCode = code
        onCallState(OnCallStateParam())
    }

    open fun onCallState(prm: OnCallStateParam) {}

    open fun delete() {}
}
