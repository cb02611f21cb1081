/*
 * Declares the callback for reporting an app icon change, with the main icon as default.
 */
package app.analytics

import com.priravik.priravik.feature.preferences.AppIcon

interface AppIconTracker {
    fun changeAppIcon(icon: AppIcon = AppIcon.MainIcon)

}
