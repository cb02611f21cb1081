/*
 * Logs splash screen events: opening, back press, permission answers and, on close, the dangerous
 * permissions currently granted. trackOpen also passes the launch intent to the push tracker so a
 * notification tap can be logged there. In trackClose, an exception while reading package
 * permissions means no event is logged.
 */
package app.analytics

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.PermissionInfo
import analytics.AnalyticsParams
import analytics.AnalyticsTracker
import analytics.OrderUtils
import androidx.core.content.ContextCompat
import androidx.core.content.pm.PermissionInfoCompat
import config.AppComponent
import preferences.AppPreferences
import com.priravik.priravik.PriravikApplication

class SplashScreenTracker(
    private val analytics: AnalyticsTracker,
    private val prefs: AppPreferences,
    private val notificationAnalytics: PushTracker,
) : SplashTracker {

    override fun trackOpen(intent: Intent?) {
        // The first-open event is sent only while the application is in the foreground. A stored
        // launch URI that fails to parse gives a null intent to OrderUtils.initialRefId.
        if (PriravikApplication.isForeground) {
            val launchIntent = runCatching { Intent.parseUri(prefs.launchUri, Intent.URI_INTENT_SCHEME) }.getOrNull()
            analytics.logEventWithParam(
                "first_open_custom",
                "initial_ref_id",
                OrderUtils.initialRefId(launchIntent)
            )
        }

        analytics.logEvent("pSplashScreenOpen")
        // Forwarded on every open, after the splash event.
        notificationAnalytics.onPushClicked(intent)
    }

    override fun trackBackPressed() {
        analytics.logEvent("bSplashBack")
    }

    override fun trackPermissionResult(activity: Activity, permission: String, allowed: Boolean, screen: String) {
        // An empty permission name logs nothing.
        if (permission.isNotEmpty()) {
            analytics.logEventWithParams(
                "bPermission",
                AnalyticsParams.withParams(
                    mutableMapOf<String, String?>(),
                    "type" to permission,
                    "button" to if (allowed) "yes" else "no",
                    "name" to screen
                )
            )
        }
    }

    override fun trackClose(context: Context?) {
        runCatching {
            // Stays null when the requested permissions can't be read
            var userPermissions: String? = null
            if (context != null) {
                // Reads this app's requested permissions. Names whose info can't be loaded are
                // skipped by the inner runCatching rather than aborting the whole list.
                context.packageManager?.getPackageInfo(AppComponent.get().packageName, PackageManager.GET_PERMISSIONS)?.requestedPermissions?.also { requested ->
                    val permissions = requested.mapNotNull { str ->
                        runCatching { context.packageManager.getPermissionInfo(str, PackageManager.GET_META_DATA) }.getOrNull()
                    }

                    // Keeps dangerous permissions that are granted and reduces each name to its
                    // last dotted segment, so android.permission.CAMERA becomes CAMERA. When none
                    // are granted, an empty string is sent.
                    userPermissions = permissions.filter { permission ->
                        PermissionInfoCompat.getProtection(permission) == PermissionInfo.PROTECTION_DANGEROUS
                                && runCatching { ContextCompat.checkSelfPermission(context, permission.name) }.getOrNull() == PackageManager.PERMISSION_GRANTED
                    }.joinToString(", ") { permission -> permission.name.substringAfterLast(".") }
                }
            }

            // When context is null, the event is still logged, with a null value. An exception
            // from getPackageInfo skips the event.
            analytics.logEventWithParam(
                "userPermission",
                "name_permission",
                userPermissions
            )
        }
    }
}
