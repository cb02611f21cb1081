package com.priravik.priravik.feature.services

import android.app.Service
import app.di.BaseApplication

/** PlaySoundService's Hilt-style base: its fields are filled from the app's container when it is created. */
abstract class BaseService : Service() {

    override fun onCreate() {
        (this as PlaySoundService).soundManager = (application as BaseApplication).graph.offerNotifier
        super.onCreate()
    }
}
