/*
 * Builds the permission descriptions for the start wizard. Each method returns a new Permission
 * that pairs what is asked for with the icon and the title, request, retry and settings texts of
 * its page. The class holds no state, so every call makes fresh objects.
 */
package com.priravik.priravik.feature.permission

import android.Manifest
import android.os.Build
import com.priravik.base.R

/** The permissions the start of the app asks for, each with its wizard page. */
class PermissionsState {

    fun notification(): Permission {
        val resources = Permission.Resources(R.drawable.ic_notification, R.string.permission_notification_title,
            R.string.permission_notification_request, R.string.permission_notification_retry, R.string.permission_notification_settings)
        // Posting notifications became a runtime permission at API level 33 (POST_NOTIFICATIONS).
        // On older systems the same page is described as a system setting named "notifications"
        // instead of a runtime request.
        return if (Build.VERSION.SDK_INT >= 33) Permission.Runtime(Manifest.permission.POST_NOTIFICATIONS, false, resources)
        else Permission.System("notifications", false, resources)
    }

    fun location(): Permission = Permission.Runtime(Manifest.permission.ACCESS_FINE_LOCATION, false,
        Permission.Resources(R.drawable.ic_my_location, R.string.permission_location_title,
            R.string.permission_location_request, R.string.permission_location_retry, R.string.permission_location_settings))

    fun phoneState(): Permission = Permission.Runtime(Manifest.permission.READ_PHONE_STATE, false,
        Permission.Resources(R.drawable.ic_phone_in_talk, R.string.permission_phone_title,
            R.string.permission_phone_request, R.string.permission_phone_retry, R.string.permission_phone_settings))
}
