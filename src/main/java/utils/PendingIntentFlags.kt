package utils

import android.app.PendingIntent
import android.os.Build

object PendingIntentFlags {
    /** FLAG_IMMUTABLE where the system has it (API 23+), else no flag. */
    @JvmStatic
    fun getImmutableFlag(): Int = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE else 0
}
