package analytics

/**
 * Fills an event's params map. Pairs that are null, or whose value is null, are left out; the
 * given map is filled in place and returned. The trackers call it under several names.
 */
object AnalyticsParams {

    @Suppress("UNCHECKED_CAST")
    fun of(map: MutableMap<String, in String>, vararg pairs: Pair<String, String?>?): Map<String, String> {
        pairs.forEach { pair -> pair?.second?.let { map[pair.first] = it } }
        return map as Map<String, String>
    }

    fun ofParam(map: MutableMap<String, in String>, name: String, value: String?) = of(map, name to value)

    fun addParam(map: MutableMap<String, in String>, name: String, value: String?) = of(map, name to value)

    fun withParam(map: MutableMap<String, in String>, name: String, value: String?) = of(map, name to value)

    fun addParams(map: MutableMap<String, in String>, vararg pairs: Pair<String, String?>?) = of(map, *pairs)

    fun withParams(map: MutableMap<String, in String>, vararg pairs: Pair<String, String?>?) = of(map, *pairs)

    fun fill(map: MutableMap<String, in String>, vararg pairs: Pair<String, String?>?) = of(map, *pairs)

    fun buildParams(map: MutableMap<String, in String>, vararg pairs: Pair<String, String?>?) = of(map, *pairs)

    fun build(map: MutableMap<String, in String>, vararg pairs: Pair<String, String?>?) = of(map, *pairs)
}
