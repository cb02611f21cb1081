package com.priravik.priravik.feature.core

import android.app.ActivityManager
import android.content.Context

object ServiceUtils {

    /** Whether the app's service of this class is running (the system lists the app's own services). */
    @JvmStatic
    fun isServiceRunning(context: Context?, cls: Class<*>): Boolean {
        val manager = context?.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager ?: return false
        @Suppress("DEPRECATION")
        return manager.getRunningServices(Int.MAX_VALUE).any { it.service.className == cls.name }
    }
}
