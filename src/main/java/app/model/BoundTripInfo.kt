/*
 * Holds one trip's id, status, route, date and chat and call permissions as read-only values, each
 * nullable and null by default.
 */
package app.model

data class BoundTripInfo(
    private val id: Long? = null,
    private val status: CharSequence? = null,
    private val route: CharSequence? = null,
    private val date: CharSequence? = null,
    private val allowChatToDriver: Boolean? = null,
    private val allowCallToDriver: Boolean? = null
) {
    fun getId() = id
    /**
     * Returns the same value as getId().
     */
    val tripId: Long? get() = id
    fun getStatus() = status
    fun getRoute() = route
    fun getDate() = date
    fun getAllowChatToDriver() = allowChatToDriver
    fun getAllowCallToDriver() = allowCallToDriver
}
