package cache

import java.util.concurrent.ConcurrentHashMap

/** Values shared between screens for the life of the process, by key ("LOGIN", "Trips", ...). */
class MemoryCache {

    private val values = ConcurrentHashMap<String, Any>()

    operator fun get(key: String): Any? = values[key]

    /** Stores [value]; null removes the key. */
    fun put(key: String, value: Any?) {
        if (value == null) values.remove(key) else values[key] = value
    }

    fun remove(key: String) {
        values.remove(key)
    }

    fun clear(key: String) = remove(key)
}
