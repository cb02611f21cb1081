/*
 * Extends the PJSUA2 Account, whose constructor creates the account in the library; the library's
 * registration, incoming-call and call-state callbacks move state and forward events to the
 * service. Only one call is held, in current; the control methods act on it and do nothing when
 * there is none.
 */
package ru.priravik.voiplib

import java.util.concurrent.atomic.AtomicInteger
import org.pjsip.pjsua2.Account
import org.pjsip.pjsua2.AccountConfig
import org.pjsip.pjsua2.Call
import org.pjsip.pjsua2.CallOpParam
import org.pjsip.pjsua2.OnCallStateParam
import org.pjsip.pjsua2.OnIncomingCallParam
import org.pjsip.pjsua2.OnRegStateParam
import org.pjsip.pjsua2.pjsip_inv_state
import org.pjsip.pjsua2.pjsip_status_code

/**
 * The service's SIP account and its one call at a time. state is what the service's getState reports: 1 not
 * registered, 2 registered, 3 a call comes in, 4 answered and connecting, 5 in progress.
 */
class VoIpCall(private val service: VoIpService, config: AccountConfig) : Account() {

    /**
     * Atomic so onRegState can move 1 to 2 by compareAndSet without overwriting a call state set
     * meanwhile.
     */
    val state = AtomicInteger(STATE_UNREGISTERED)
    @Volatile private var current: Session? = null

    init {
        create(config)
    }

    /**
     * True only in state 1, so a call in progress (3 to 5) also blocks it.
     */
    fun canRegister(): Boolean = state.get() < STATE_REGISTERED

    override fun onRegState(prm: OnRegStateParam) {
        if (isRegistered) {
            // During a call (3 to 5) the compareAndSet fails, so a renewed registration leaves the
            // call state as it is.
            state.compareAndSet(STATE_UNREGISTERED, STATE_REGISTERED)
        } else {
            state.set(STATE_UNREGISTERED)
            // Losing registration drops to 1 even mid-call; only a non-200 code is reported.
            if (prm.code != pjsip_status_code.PJSIP_SC_OK) service.sendOnError(IllegalStateException("SIP registration: ${prm.code} ${prm.reason}"))
        }
    }

    override fun onIncomingCall(prm: OnIncomingCallParam) {
        val session = Session(prm.callId)
        // one call at a time: another is busy
        if (current != null) {
            // 486 Busy Here for a second incoming call; current and state stay with the first.
            session.hangup(CallOpParam().apply { statusCode = pjsip_status_code.PJSIP_SC_BUSY_HERE })
            return
        }
        current = session
        state.set(STATE_INCOMING)
        service.sendOnIncoming(session.getInfo().remoteUri)
    }

    fun answer() = current?.answer(CallOpParam().apply { statusCode = pjsip_status_code.PJSIP_SC_OK })

    fun hangUp() = current?.hangup(CallOpParam())

    fun cancel() = current?.hangup(CallOpParam().apply { statusCode = pjsip_status_code.PJSIP_SC_REQUEST_TERMINATED })

    fun reject(code: Int) = current?.hangup(CallOpParam().apply { statusCode = code })

    fun sendDtmf(digit: String) = current?.dialDtmf(digit)

    private inner class Session(id: Int) : Call(this@VoIpCall, id) {
        override fun onCallState(prm: OnCallStateParam) {
            when (getInfo().state) {
                pjsip_inv_state.PJSIP_INV_STATE_CONNECTING -> {
                    state.set(STATE_CONNECTING)
                    service.sendOnCallAnswering()
                }
                pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED -> {
                    state.set(STATE_ACTIVE)
                    service.sendOnCallEstablished()
                }
                pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED -> {
                    // A session rejected as busy also reaches DISCONNECTED; this check keeps it
                    // from clearing the call in progress.
                    if (current !== this) return
                    current = null
                    // Back to 2 or 1 by the account's registration at that moment.
                    state.set(if (isRegistered) STATE_REGISTERED else STATE_UNREGISTERED)
                    service.sendOnCallEnded()
                }
            }
        }
    }

    companion object {
        const val STATE_UNREGISTERED = 1
        const val STATE_REGISTERED = 2
        const val STATE_INCOMING = 3
        const val STATE_CONNECTING = 4
        const val STATE_ACTIVE = 5
    }
}
