package debug

/**
 * Hands out the developer settings. This build has none: [getDebugManager] is null, so every
 * debug override reads as off.
 */
class DebugManagerWrapper {

    fun getDebugManager(): DebugManager? = null

    /** The developer settings as the preferences screen's debug row reads them (its badge). */
    fun getDebugInfo(): DebugManager? = getDebugManager()
}
