package com.priravik.priravik.feature.onboarding

/** Injects [OnboardingActivity]; the activity component implements it (app/di/HandComponents.kt). */
interface OnboardingActivityEntryPoint {
    fun injectActivity(activity: OnboardingActivity)
}
