package debug

import android.location.Location

/** The developer settings screens read: mock location, a custom host, overrides. */
interface DebugManager {
    val isEnabled: Boolean
    val isDebugMode: Boolean
    val isAutoHostEnabled: Boolean
    fun customHost(): String?
    fun isDebugEnabled(): Boolean
    fun isDebugModeEnabled(): Boolean
    fun isHttpCacheEnabled(): Boolean
    fun isWebSocketEnabled(): Boolean
    fun isAnalyticsLogEnabled(): Boolean
    fun isMockLocationEnabled(): Boolean
    fun getMockLocation(): Location?
    fun getTimestamp(): Long
    fun isPhoneOverrideEnabled(): Boolean
    fun overridePhone(): String?
    fun isAuthKeyOverrideEnabled(): Boolean
    fun overrideAuthKey(): String?
    fun overrides(): Map<String, Any?>?
    /** How many settings are overridden; the debug row's badge. */
    val debugCount: Int get() = overrides()?.size ?: 0
    fun getInviteCount(): Int
    /** Trips to show instead of the server's, of the type the caller reads. */
    fun <T> getTrips(): List<T>
    val templates: List<com.priravik.priravik.struct.Template>
    fun isGooglePlayServicesAvailable(): Boolean
}
