package debug

/**
 * Hands out the developer settings. This build has none: [getDebugManager] is null, so every
 * debug override reads as off.
 */
class DebugManagerWrapper {

    fun getDebugManager(): DebugManager? = null
}
