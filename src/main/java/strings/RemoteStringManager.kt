package strings

import java.util.concurrent.ConcurrentHashMap

/**
 * Texts the server may replace (e.g. the About text), by key. Nothing here fetches them: a text
 * is remote only once stored, and a fetch without one gives the bundled default.
 */
class RemoteStringManager {

    private val strings = ConcurrentHashMap<String, String>()

    fun hasRemoteString(key: String): Boolean = strings.containsKey(key)

    fun getRemoteString(key: String): String? = strings[key]

    suspend fun fetchRemoteString(key: String, default: String): String = strings[key] ?: default
}
