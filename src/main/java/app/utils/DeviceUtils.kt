package app.utils

import android.content.Context
import com.appsflyer.AppsFlyerLib
import utils.ThreadUtils

/** Device values for the user's analytics events. */
object DeviceUtils {
    /** The AppsFlyer id of this install; null before AppsFlyer knows it. */
    fun getAfId(context: Context?): String? =
        context?.let { runCatching { AppsFlyerLib.getInstance().getAppsFlyerUID(it) }.getOrNull() }

    fun getUserKey(context: Context): String? = ThreadUtils.getUserId(context)

    fun isTablet(context: Context): Boolean = ThreadUtils.isTablet(context)

    fun isGpsEnabled(context: Context): Boolean = ThreadUtils.isGpsEnabled(context)
}
