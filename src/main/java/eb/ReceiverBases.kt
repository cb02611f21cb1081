/*
 * Fills a broadcast receiver's dependencies from the application's AppGraph the first time its
 * onReceive runs. InjectedReceiver keeps a one-time flag and calls the subclass's inject, and each
 * of the two bases casts itself to one concrete receiver and copies that receiver's fields from
 * the graph.
 */
package eb

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.di.AppGraph
import app.di.BaseApplication
import com.priravik.priravik.feature.receivers.NotificationBroadcastReceiver
import com.priravik.priravik.feature.receivers.ScheduledNotificationReceiver

/** The receivers' Hilt-style bases: a receiver's fields are filled from the app's container on its first broadcast. */
abstract class InjectedReceiver : BroadcastReceiver() {

    /**
     * Kept per receiver instance, so every later onReceive on the same instance skips injection.
     */
    private var injected = false

    protected abstract fun inject(graph: AppGraph)

    override fun onReceive(context: Context?, intent: Intent?) {
        if (injected) return
        injected = true
        // The context must not be null and its application must be a BaseApplication, or this line
        // throws.
        inject((context!!.applicationContext as BaseApplication).graph)
    }
}

abstract class BaseNotificationReceiver : InjectedReceiver() {
    /**
     * Only a NotificationBroadcastReceiver may extend this base, since the cast fails for any
     * other subclass.
     */
    override fun inject(graph: AppGraph) = with(this as NotificationBroadcastReceiver) {
        pushMessagesInteractor = graph.pushMessagesInteractor
        notificationCenter = graph.notificationCenter
    }
}

abstract class BaseScheduledReceiver : InjectedReceiver() {
    override fun inject(graph: AppGraph) = with(this as ScheduledNotificationReceiver) {
        notificationCenter = graph.notificationCenter
        authInteractor = graph.authRepository
    }
}
