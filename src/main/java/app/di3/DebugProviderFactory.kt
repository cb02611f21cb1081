/*
 * Builds a location DebugProvider whose lambdas query the debug manager anew on each call, so they
 * follow its current state; a missing manager gives a null location and timestamp 0.
 */
package app.di3

import debug.DebugManagerWrapper
import location.LocationClient.Settings.DebugProvider

object DebugProviderFactory {

    fun createDebugProvider(debugManagerWrapper: DebugManagerWrapper): DebugProvider {
        return DebugProvider(
            isEnabled = true,
            getMockLocation = {
                val isEnabled = debugManagerWrapper.debugManager?.isMockLocationEnabled() ?: false
                if (isEnabled) {
                    debugManagerWrapper.debugManager?.getMockLocation()
                } else {
                    null
                }
            },
            getTimestamp = {
                debugManagerWrapper.debugManager?.getTimestamp() ?: 0
            }, isStub = {
                if (debugManagerWrapper.debugManager?.isActive() == false) true else null
            }
        )
    }
}
