package com.priravik.priravik.feature.permission

import android.app.Activity
import preferences.AppPreferences

/** One request of a runtime permission: counted, so the app knows it has asked before. */
class PermissionRequest(private val activity: Activity, private val requestCode: Int, private val permission: String) {

    fun start() {
        AppPreferences(activity).addRequest(permission)
    }
}
