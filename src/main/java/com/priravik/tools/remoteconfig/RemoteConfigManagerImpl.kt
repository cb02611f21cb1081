package com.priravik.tools.remoteconfig

import debug.DebugManagerWrapper

/**
 * Remote config kept in memory: the [defaults], over which a debug override of the same key wins.
 * No remote config service is reached from this build, so an update fetches nothing and the
 * values stay as they are.
 */
class RemoteConfigManagerImpl(
    private val defaults: Map<String, String>,
    private val debugManagerWrapper: DebugManagerWrapper,
) : RemoteConfigManager {

    private val values = HashMap(defaults)

    override fun getString(key: String): String? =
        debugManagerWrapper.getDebugManager()?.overrides()?.get(key)?.toString()
            ?: synchronized(values) { values[key] }

    override fun getCachedString(key: String): String? = getString(key)

    override fun getCachedKeys(prefix: String): List<String> =
        synchronized(values) { values.keys.filter { it.startsWith(prefix) } }

    override fun resetRemoteConfig() {
        synchronized(values) {
            values.clear()
            values.putAll(defaults)
        }
    }

    override suspend fun updateRemoteConfig() {
        // Nothing to fetch: the activated values are the ones held.
    }
}
