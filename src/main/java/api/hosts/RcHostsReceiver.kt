package api.hosts

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.priravik.tools.remoteconfig.RemoteConfigManager

/**
 * API hosts from remote config: key "hosts", a JSON list of URLs. Empty when the key is absent.
 */
class RcHostsReceiver(private val remoteConfigManager: RemoteConfigManager) {

    /** Fetches the remote config again; force does so even when it was fetched lately. */
    suspend fun refresh(force: Boolean) {
        if (force || remoteConfigManager.getCachedString("hosts") == null) remoteConfigManager.updateRemoteConfig()
    }

    fun fetchHosts(deviceId: String, cityId: Int?, language: String?): List<String> =
        remoteConfigManager.getCachedString("hosts")?.let {
            runCatching { Gson().fromJson<List<String>>(it, object : TypeToken<List<String>>() {}.type) }.getOrNull()
        }.orEmpty()
}
