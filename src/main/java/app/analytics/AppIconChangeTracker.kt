/*
 * Logs an icon change event whose code is "Default" for the main icon and the icon's key for any
 * other icon.
 */
package app.analytics

import analytics.AnalyticsTracker
import com.priravik.priravik.feature.preferences.AppIcon

class AppIconChangeTracker(private val analytics: AnalyticsTracker) : AppIconTracker {

    override fun changeAppIcon(icon: AppIcon) {
        analytics.logEventWithParam(
            "ChangeAppIcon",
            "code",
            if (icon == AppIcon.MainIcon) "Default" else icon.key,
        )
    }
}
