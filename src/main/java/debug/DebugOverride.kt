package debug

/** Values the developer settings put in place of the server's, by type name. */
object DebugOverride {
    /** The override of [type] in [overrides], else null. */
    @Suppress("UNCHECKED_CAST")
    fun <T> resolve(value: T?, type: Class<T>, overrides: Map<String, Any?>?): T? =
        overrides?.get(type.simpleName)?.takeIf { type.isInstance(it) } as T?
}
