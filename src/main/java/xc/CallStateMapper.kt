package xc

import com.priravik.priravik.feature.voip.VoIpCallService
import ru.priravik.voiplib.VoIpCall

/** The call screen's state of a call: 4 connecting, 5 incoming, 6 in progress, 0 no call (or no controller). */
object CallStateMapper {
    fun stateOf(controller: VoIpCallService.Controller?): Int = when (controller?.state) {
        VoIpCall.STATE_INCOMING -> 5
        VoIpCall.STATE_CONNECTING -> 4
        VoIpCall.STATE_ACTIVE -> 6
        else -> 0
    }
}
