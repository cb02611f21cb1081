/*
 * Holds an integer baseId with an optional Long timestamp, null by default.
 */
package app.storage

data class ArchiveOrderDateWrapper(
    val baseId: Int = 0,
    val timestamp: Long? = null
)
