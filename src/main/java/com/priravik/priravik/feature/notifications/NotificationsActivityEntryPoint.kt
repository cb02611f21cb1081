package com.priravik.priravik.feature.notifications

/** Injects [NotificationsActivity]; the activity component implements it (app/di/HandComponents.kt). */
interface NotificationsActivityEntryPoint {
    fun injectActivity(activity: NotificationsActivity)
}
