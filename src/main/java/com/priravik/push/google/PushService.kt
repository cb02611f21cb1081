/*
 * Passes each incoming message's data map and each new token to the EventTracker from the
 * application graph, and runs under the app's chosen locale.
 */
package com.priravik.push.google

import android.content.Context
import app.di.BaseApplication
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import events.EventTracker
import utils.LocaleSettings
import utils.ThreadUtils

class PushService : FirebaseMessagingService() {
    lateinit var pushHandler: EventTracker

    /**
     * The cast requires the Application to be a BaseApplication; otherwise it throws a
     * ClassCastException.
     */
    override fun onCreate() {
        // Injected before any message or token arrives.
        pushHandler = (application as BaseApplication).graph.pushHandler
        super.onCreate()
    }

    override fun onMessageReceived(message: RemoteMessage) {
        val map = message.data
        pushHandler.onNewMessage(this, map)
    }

    override fun onNewToken(token: String) {
        pushHandler.onNewToken(token)
    }

    override fun attachBaseContext(base: Context) {
        // The base context is wrapped so that resources loaded by this service follow the
        // LocaleSettings locale rather than the system one.
        super.attachBaseContext(ThreadUtils.wrapWithLocale(base, LocaleSettings.instance().locale()))
    }
}
