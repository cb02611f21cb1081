package strings

import com.priravik.priravik.api.PriravikApi
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

/**
 * Texts the server may replace (e.g. the About text), by key. A fetch asks the server for the
 * key's text in the device language (getLocalizedString) and keeps it; a text the server does not
 * give reads as the bundled default, and is asked for again on the next fetch.
 */
class RemoteStringManager(private val serverApi: PriravikApi) {

    private val strings = ConcurrentHashMap<String, String>()

    fun hasRemoteString(key: String): Boolean = strings.containsKey(key)

    fun getRemoteString(key: String): String? = strings[key]

    suspend fun fetchRemoteString(key: String, default: String): String = strings[key]
        ?: runCatching { serverApi.getLocalizedString(Locale.getDefault().language, null, key).text }.getOrNull()
            ?.takeIf { it.isNotBlank() }?.also { strings[key] = it }
        ?: default
}
