/*
 * Collects the device facts in from: the CPU from Build, the OpenGL ES version and memory from
 * ActivityManager, the screen from displayMetrics, and notification permission from
 * NotificationManagerCompat.
 */
package app.model

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationManagerCompat
import java.util.Locale
import kotlin.math.sqrt

/** What the DEVICE_INFO event tells about the device. */
class DeviceInfo(
    val cpuAbi: String,
    val cpuModel: String,
    val cpuHardware: String,
    val openGlVersion: String?,
    /** Width x height in pixels. */
    val screenResolution: String,
    /** Diagonal in inches, e.g. "6.1". */
    val screenSize: String,
    /** In bytes. */
    val totalMemory: Long,
    val systemLocale: String,
    val systemVersion: String,
    /** "1" when the app may post notifications, else "0". */
    val notifications: String
) {
    companion object {
        fun from(context: Context): DeviceInfo {
            val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
            // When ActivityManager is missing, the MemoryInfo is left unfilled and its totalMem is
            // reported as it stands.
            val memory = ActivityManager.MemoryInfo().also { activityManager?.getMemoryInfo(it) }
            val metrics = context.resources.displayMetrics
            // The physical width and height in inches are pixels over dots per inch. For example,
            // 1080 px at 420 dpi is about 2.57 in and 2340 px at 420 dpi about 5.57 in; sqrt(6.61
            // + 31.04) ≈ 6.14, which formats as "6.1".
            val inches = sqrt(
                (metrics.widthPixels / metrics.xdpi).let { it * it } + (metrics.heightPixels / metrics.ydpi).let { it * it }
            )
            // SOC_MODEL exists only from Android 12 (S), so older devices report Build.BOARD.
            // Locale.US in the format keeps a dot as the decimal separator.
            return DeviceInfo(
                cpuAbi = Build.SUPPORTED_ABIS.firstOrNull().orEmpty(),
                cpuModel = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) Build.SOC_MODEL else Build.BOARD,
                cpuHardware = Build.HARDWARE,
                openGlVersion = activityManager?.deviceConfigurationInfo?.glEsVersion,
                screenResolution = "${metrics.widthPixels}x${metrics.heightPixels}",
                screenSize = String.format(Locale.US, "%.1f", inches),
                totalMemory = memory.totalMem,
                systemLocale = Locale.getDefault().toString(),
                systemVersion = Build.VERSION.RELEASE,
                notifications = if (NotificationManagerCompat.from(context).areNotificationsEnabled()) "1" else "0"
            )
        }
    }
}
