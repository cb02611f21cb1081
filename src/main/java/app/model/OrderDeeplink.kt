/*
 * Holds a deep link target as an optional Uri and Intent plus a nullable state, with value
 * equality over all three. Calling reset sets the state to PendingState, after which isDone reads
 * true; an instance built without a state reads false.
 */
package app.model

import android.content.Intent
import android.net.Uri

class OrderDeeplink(
        val uri: Uri? = null,
        val intent: Intent? = null,
        private var state: DeeplinkState? = null
) {
    val isDone: Boolean
        get() = state is DeeplinkState.PendingState

    /**
     * Returns the same instance so the call can be chained onto construction or lookup.
     */
    fun reset(): OrderDeeplink {
        state = DeeplinkState.PendingState
        return this
    }

    sealed class DeeplinkState {
        object PendingState : DeeplinkState()
        object ResolvedState : DeeplinkState()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OrderDeeplink) return false
        if (uri != other.uri) return false
        if (intent != other.intent) return false
        return state == other.state
    }

    override fun hashCode(): Int {
        var result = uri?.hashCode() ?: 0
        result = 31 * result + (intent?.hashCode() ?: 0)
        result = 31 * result + (state?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "OrderDeeplink(uri=$uri, intent=$intent, state=$state)"
    }
}
