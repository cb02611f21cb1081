package com.priravik.priravik.feature.profile

/** Injects [ProfileActivity]; the activity component implements it (app/di/HandComponents.kt). */
interface ProfileActivityComponent {
    fun injectProfileActivity(activity: ProfileActivity)
}
