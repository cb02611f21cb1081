/*
 * Decides on first read whether the new design shows, and keeps the answer in an AtomicBoolean
 * until refresh evaluates again. Debug mode is checked first; otherwise only "2", or "1" with a
 * true login flag, enables it.
 */
package agreement

import app.data.AuthDataRepository
import app.extensions.BooleanUtils
import com.priravik.tools.remoteconfig.RemoteConfigManager
import debug.DebugManagerWrapper
import java.util.concurrent.atomic.AtomicBoolean
import utils.ThreadUtils

class NewDesignFlagHolder(
    private val authDataRepository: AuthDataRepository,
    private val remoteConfigManager: RemoteConfigManager,
    private val debugManagerWrapper: DebugManagerWrapper?
) : NewDesignFlag {

    /**
     * The lazy block evaluates on first access from either member, so a refresh before any read
     * evaluates twice.
     */
    private val newDesignState by lazy { AtomicBoolean(evaluateNewDesign()) }

    private fun evaluateNewDesign(): Boolean {
        val authResult: Boolean? = authDataRepository.getHelloResponse()?.flags?.newDesign
        val remoteConfigState = remoteConfigManager.getCachedString("needShowNewDesignForCreateOrderScreen")
        // "2" always enables the new design, "1" follows the login response flag
        return when {
            debugManagerWrapper?.getDebugManager()?.isDebugMode == true -> ThreadUtils.isDebugNewDesign(debugManagerWrapper)
            remoteConfigState == "2" -> true
            remoteConfigState == "1"
                    -> BooleanUtils.isTrue(authResult)
            else -> false
        }
    }

    override fun refresh() = newDesignState.set(evaluateNewDesign())

    override val isNewDesignEnabled
        get() = newDesignState.get()
}
