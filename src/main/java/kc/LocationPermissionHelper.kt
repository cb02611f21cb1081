package kc

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings

/** Where the rider grants a permission the app may no longer ask for: the app's page in the system settings. */
object LocationPermissionHelper {
    fun openSettings(activity: Activity) {
        activity.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null)))
    }
}
