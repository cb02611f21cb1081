package app.updates

import com.priravik.tools.remoteconfig.RemoteConfigManager

/**
 * Finds a newer app version announced in the remote config: the version code under
 * "update_version_code", the text under "update_message" and the store link under "update_link".
 */
class AppsUpdatesManager(private val remoteConfigManager: RemoteConfigManager) {

    /** The (message, link) of an update newer than [versionCode], or null when there is none. */
    fun findUpdate(versionCode: Long): Pair<String, String>? {
        val latest = remoteConfigManager.getString("update_version_code")?.toLongOrNull() ?: return null
        if (latest <= versionCode) return null
        val link = remoteConfigManager.getString("update_link")?.takeIf { it.isNotBlank() } ?: return null
        return Pair(remoteConfigManager.getString("update_message").orEmpty(), link)
    }
}
