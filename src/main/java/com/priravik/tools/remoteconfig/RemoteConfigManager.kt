package com.priravik.tools.remoteconfig

/** Remote feature flags and texts, read by key; an absent key reads as null. */
interface RemoteConfigManager {

    fun getString(key: String): String?

    /** The value as last fetched, without waiting for a fetch. */
    fun getCachedString(key: String): String?

    /** Keys that start with [prefix]. */
    fun getCachedKeys(prefix: String): List<String>?

    /** Drops fetched values, back to the defaults. */
    fun resetRemoteConfig()

    /** Fetches and activates new values. */
    suspend fun updateRemoteConfig()
}
