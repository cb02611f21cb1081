package com.priravik.priravik.feature.main

/** Injects [MainActivityV2]; the activity component implements it (app/di/HandComponents.kt). */
interface MainActivityComponent {
    fun injectMainActivity(activity: MainActivityV2)
}
