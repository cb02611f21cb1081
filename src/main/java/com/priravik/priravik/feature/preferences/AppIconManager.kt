package com.priravik.priravik.feature.preferences

import android.content.Context

/**
 * Keeps the launcher icon in step with the chosen [AppIcon]. The main icon is the manifest's
 * launcher activity itself and is the only icon in this build, so there is no alias to switch.
 */
class AppIconManager {

    fun updateIcon(context: Context) = Unit
}
