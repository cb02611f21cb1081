package app.analytics

import android.app.Activity
import android.content.Context
import android.content.Intent

/**
 * Splash screen analytics hooks; the intent and context may be null.
 */
interface SplashTracker {

    fun onSplashIntent(intent: Intent?)

    fun trackSplashBack()

    fun trackPermission(activity: Activity, permission: String, allowed: Boolean, screen: String)

    fun trackUserPermissions(context: Context?)

}
