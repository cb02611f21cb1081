package utils

import android.content.Context
import android.telephony.TelephonyManager
import debug.DebugManager

/** The ids that tell this device to the server and to the analytics. */
class DeviceIdProvider(private val context: Context, private val debugManager: DebugManager?) {

    /** The device id (ANDROID_ID); empty when it can't be read. */
    val deviceId: String
        get() = ThreadUtils.getUdid(context).orEmpty()

    /** The mobile country code of the network the phone is on; null without one. */
    fun getMcc(): String? =
        (context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)
            ?.networkOperator?.takeIf { it.length >= 3 }?.substring(0, 3)
}
