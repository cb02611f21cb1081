/*
 * Pairs a push message type string, default unknown, with a showCount.
 */
package app.storage

data class PushMessageDetailsWrapper(
    val type: String = "unknown",
    val showCount: Int = 0
)
