package com.priravik.tools.remoteconfig

import debug.DebugManagerWrapper

/**
 * Remote config kept in memory: the [defaults], then the values an update [fetch]es from the
 * remote config service over them; a debug override of the same key wins.
 */
class RemoteConfigManagerImpl(
    private val defaults: Map<String, String>,
    private val debugManagerWrapper: DebugManagerWrapper,
    private val fetch: () -> Map<String, String> = { emptyMap() },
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
        val fetched = fetch()
        synchronized(values) { values.putAll(fetched) }
    }
}
