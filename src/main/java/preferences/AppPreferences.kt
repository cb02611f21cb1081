package preferences

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit

/** The app's own settings and counters, in the "priravik" shared preferences. */
class AppPreferences(context: Context) {

    private val prefs: SharedPreferences =
        context.getSharedPreferences("priravik", Context.MODE_PRIVATE)

    // Start of the app: first run, last version and start time.

    /** How many times the rider closed the trip's payment-hold notice (it stops showing at 2). */
    fun getHoldingInfoCount(): Int = prefs.getInt("holding_info_count", 0)

    fun setHoldingInfoCount(value: Int) = prefs.edit { putInt("holding_info_count", value) }

    fun isFirstRun(): Boolean = prefs.getBoolean("first_run", true)

    fun setFirstRun(value: Boolean) = prefs.edit { putBoolean("first_run", value) }

    val isFirstLaunch: Boolean
        get() = isFirstRun()

    fun getLastVersionCode(): Int = prefs.getInt("last_version_code", 0)

    fun setLastVersionCode(value: Int) = prefs.edit { putInt("last_version_code", value) }

    fun getLastStartTime(): Long = prefs.getLong("last_start_time", 0L)

    fun setLastStartTime(value: Long) = prefs.edit { putLong("last_start_time", value) }

    /** Whether the rider's session is on (the last hello authorized them); kept across starts. */
    var isSessionActive: Boolean
        get() = prefs.getBoolean("session_active", false)
        set(value) = prefs.edit { putBoolean("session_active", value) }

    // Server hosts: the last one that answered and the list handed out by the server.

    fun lastHost(): String = prefs.getString("last_host", null).orEmpty()

    fun setLastHost(host: String) = prefs.edit { putString("last_host", host) }

    fun hosts(): Set<String> = prefs.getStringSet("hosts", null).orEmpty()

    fun setHosts(hosts: MutableSet<String>) = prefs.edit { putStringSet("hosts", hosts) }

    // Runtime permissions: how often each was requested and denied. None counted means ask.

    fun getRequestCount(permission: String): Int = prefs.getInt("request_count_$permission", 0)

    fun denialCount(permission: String): Int = prefs.getInt("denial_count_$permission", 0)

    fun clearDenial(permission: String) = prefs.edit { remove("denial_count_$permission") }

    fun addRequest(permission: String) = prefs.edit { putInt("request_count_$permission", getRequestCount(permission) + 1) }

    fun addDenial(permission: String) = prefs.edit { putInt("denial_count_$permission", denialCount(permission) + 1) }

    // Deep links and push.

    var pendingDeepLink: String
        get() = prefs.getString("pending_deep_link", null).orEmpty()
        set(value) = prefs.edit { putString("pending_deep_link", value) }

    /** The link the app was first launched with (pendingDeepLink), null when there was none. */
    val deepLink: String?
        get() = pendingDeepLink.ifEmpty { null }

    val launchUri: String?
        get() = deepLink

    var isInstallReferrerSent: Boolean
        get() = prefs.getBoolean("install_referrer_sent", false)
        set(value) = prefs.edit { putBoolean("install_referrer_sent", value) }

    var pushToken: String?
        get() = prefs.getString("push_token", null)
        set(value) = prefs.edit { putString("push_token", value) }

    /** The microphone permission for calls: 0 once the rider said never ask again, else -1. */
    var micPermission: Int
        get() = prefs.getInt("mic_permission", -1)
        set(value) = prefs.edit { putInt("mic_permission", value) }

    // Trips.

    /** Ids of trips with a call in progress. */
    var activeCallIds: Set<String>
        get() = prefs.getStringSet("active_call_ids", null).orEmpty()
        set(value) = prefs.edit { putStringSet("active_call_ids", value) }

    /** How many stops an order may have; 0 until the server sets a limit. */
    var maxStops: Int
        get() = prefs.getInt("max_stops", 0)
        set(value) = prefs.edit { putInt("max_stops", value) }

    /** Whether the pickup point follows the current location; on unless turned off. */
    fun isAutoLocationEnabled(): Boolean = prefs.getBoolean("auto_location", true)

    /** How the app may use the location: 0 never (the map hides its my-location button), else allowed. */
    fun getLocationMode(): Int = prefs.getInt("location_mode", 1)

    /** The map screens' stored look: the map's settings (none by default) and the snow effect (off unless set). */
    fun config(): MapScreenConfig = MapScreenConfig(prefs)

    class MapScreenConfig(private val prefs: SharedPreferences) {
        fun mapSettings(): String? = prefs.getString("map_settings", null)

        fun snowSettings(): SnowSettings = SnowSettings(prefs.getBoolean("snow_enabled", false))
    }

    class SnowSettings(private val enabled: Boolean) {
        fun isEnabled(): Boolean = enabled
    }

    /** The same setting as the preferences screen's switch. */
    var autoSwitch: Boolean
        get() = isAutoLocationEnabled()
        set(value) = prefs.edit { putBoolean("auto_location", value) }
}
