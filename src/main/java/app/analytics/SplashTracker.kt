/*
 * Declares the splash screen analytics callbacks: opening with its intent, back press, a
 * permission answer and closing.
 */
package app.analytics

import android.app.Activity
import android.content.Context
import android.content.Intent

interface SplashTracker {

    fun trackOpen(intent: Intent?)

    fun trackBackPressed()

    fun trackPermissionResult(activity: Activity, permission: String, allowed: Boolean, screen: String)

    fun trackClose(context: Context?)

}
