/*
 * Exposes a cached new-design switch and a way to re-read it.
 */
package agreement

interface NewDesignFlag {
    val isNewDesignEnabled: Boolean
    fun refresh()
}
