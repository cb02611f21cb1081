/*
 * Shows a scheduled "LOGIN" push notification, prompting the user to sign in. It does this only
 * when the user is not authorized and LoginActivity is not already running. The message arrives as
 * a parcelable extra, and its content intent is built from a context localized to the saved
 * language. The notification is then posted on the main dispatcher. Synchronous failures are
 * swallowed by the surrounding try, while coroutine failures are printed by its handler.
 */
package com.priravik.priravik.feature.receivers

import android.content.Context
import android.content.Intent
import com.priravik.priravik.feature.login.LoginActivity
import com.priravik.priravik.struct.PushMessage
import eb.BaseScheduledReceiver
import javax.inject.Inject
import utils.LocaleSettings
import utils.NotificationCenter
import utils.ThreadUtils
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import app.interactor.AuthRepository
import kotlinx.coroutines.Dispatchers

class ScheduledNotificationReceiver : BaseScheduledReceiver() {

    @Inject
    lateinit var notificationCenter: NotificationCenter

    @Inject
    lateinit var authInteractor: AuthRepository

    override fun onReceive(context: Context?, intent: Intent?) {
        super.onReceive(context, intent)

        try {
            // If the extra is absent or the type is anything other than "LOGIN", the receiver does
            // nothing.
            intent?.getParcelableExtra<PushMessage>(EXTRA_PUSH_MESSAGE)?.let {
                if (it.type == "LOGIN") {
                    if (!authInteractor.isAuthorized()) {
                        // A null context throws here, and the empty catch below discards that
                        // exception.
                        if (!ThreadUtils.isActivityRunning(context!!, LoginActivity::class.java)) {
                            val lang = LocaleSettings.getInstance().getLanguage()
                            val activity = LocaleSettings.getLocalizedContext(context, lang)
                            it.setContentIntent(notificationCenter.createContentIntent(activity, "LOGIN"))
                            // Exceptions thrown inside this coroutine bypass the enclosing try.
                            // They reach the CoroutineExceptionHandler instead.
                            GlobalScope.launch(
                                Dispatchers.Main
                                    .plus(CoroutineExceptionHandler { _, ex -> ex.printStackTrace() })
                            ) {
                                notificationCenter.showNotification(it)
                            }
                        }
                    }
                }
            }
        } catch (ex: Throwable) {}
    }

    companion object {
        private const val EXTRA_PUSH_MESSAGE = "extraPushMessage"
    }

}
