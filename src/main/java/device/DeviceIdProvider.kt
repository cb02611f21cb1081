package device

import android.content.Context
import android.telephony.TelephonyManager
import debug.DebugManager
import java.util.UUID

/**
 * The id this install sends the server: made once and kept in the app's preferences; a debug
 * override (key "deviceId") wins.
 */
class DeviceIdProvider(private val context: Context, private val debugManager: DebugManager?) {

    val deviceId: String
        get() = deviceId()

    fun deviceId(): String {
        (debugManager?.overrides()?.get("deviceId") as? String)?.let { return it }
        val prefs = context.getSharedPreferences("priravik", Context.MODE_PRIVATE)
        return prefs.getString("device_id", null) ?: UUID.randomUUID().toString().also {
            prefs.edit().putString("device_id", it).apply()
        }
    }

    /** The mobile country code of the network the phone is on; null without one. */
    fun getMcc(): String? =
        (context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)
            ?.networkOperator?.takeIf { it.length >= 3 }?.substring(0, 3)
}
