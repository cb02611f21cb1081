/*
 * Receives push messages and new registration tokens from Firebase Cloud Messaging. Each message
 * is wrapped as a PushMessage tagged with the Push source. It is acknowledged as delivered when
 * its receipt mode asks for it, and then routed: HELLO refreshes the session, handlePushMessage
 * consumes the types it fully handles, and everything else goes to the notification center on a
 * background coroutine. A new token is uploaded to the server and, when those are enabled, passed
 * to AppsFlyer and Facebook. The callbacks rely on the fields that onCreate injects.
 */
package com.priravik.priravik.feature.services

import android.content.Context
import app.account.storage.UserPreferencesCache
import com.appsflyer.AppsFlyerLib
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.priravik.priravik.PriravikApplication
import com.priravik.priravik.feature.chat.ChatActivity
import com.priravik.priravik.feature.services.tracking.TrackingService
import com.priravik.priravik.struct.PushMessage
import com.priravik.priravik.utils.applinks.HostsActivity
import config.AppComponent as AppConfig
import dj.a_2
import facebook.FBAppEventsLog
import interactors.AuthInteractor
import interactors.NotificationsInteractor
import interactors.PushMessagesInteractor
import interactors.SettingsInteractor
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import mappers.PushMessageMapper
import utils.LocaleHelper
import utils.NotificationCenter
import utils.Utils

class PushService : FirebaseMessagingService() {

    /**
     * These lateinit fields are set by injection in onCreate; reading one before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var pushMessagesInteractor: PushMessagesInteractor

    lateinit var settingsInteractor: SettingsInteractor

    lateinit var authInteractor: AuthInteractor

    lateinit var notificationsInterator: NotificationsInteractor

    lateinit var notificationCenter: NotificationCenter

    lateinit var userPreferencesCacheImpl: UserPreferencesCache

    override fun onCreate() {
        // Injection comes before super.onCreate, so the fields are set before any message or token
        // callback can use them.
        PriravikApplication.getComponent().inject(this)
        Utils.updateLocale(this, LocaleHelper.getInstance().getLanguage())
        super.onCreate()
    }

    override fun onMessageReceived(push: RemoteMessage) {
        push.data.let { PushMessage(it) }.also {
            PushMessageMapper.withSource(it, PushMessage.Source.Push).also { push ->
                push.params?.also { pm ->
                    if (pm.receiptMode == 1) {
                        // A receipt mode of 1 reports a delivered status before any routing, so
                        // HELLO and consumed types are acknowledged too.
                        pushMessagesInteractor.sendStatus(
                            push,
                            PushMessage.Status.delivered(),
                            null
                        )
                    }
                }

                // HELLO only refreshes the session for the cached account, with the reason "push",
                // and shows nothing.
                if ("HELLO" == push.type) {
                    authInteractor.refreshSession(userPreferencesCacheImpl.getAccount(), "push")
                    return
                }

                // A type consumed here never reaches the notification center.
                if (handlePushMessage(push)) {
                    return
                }

                // Failures in this coroutine are only printed by ReceiveErrorHandler and never
                // reach the receive callback.
                GlobalScope.launch(Dispatchers.c() + ReceiveErrorHandler(CoroutineExceptionHandler.Key)) {
                    notificationCenter.process(push)
                }
            }

        }
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        a_2.a.s("priravik").b("onNewToken")

        // The upload runs in its own coroutine and is not awaited, so the SDK updates below do not
        // wait for it.
        sendRegistrationToServer(token)

        if (AppConfig.getInstance().isAppsFlyerEnabled()) {
            AppsFlyerLib.getInstance().updateServerUninstallToken(applicationContext, token)
        }

        if (Utils.isFacebookEnabled()) {
            FBAppEventsLog.setPushToken(token)
        }
    }

    /**
     * Returns true when the message has been fully handled here
     * and must not be passed to the notification center.
     */
    private fun handlePushMessage(message: PushMessage): Boolean {
        return when (message.type) {
            "LOGIN" -> {
                // LOGIN is consumed only for an authorized user; otherwise it goes on to the
                // notification center.
                authInteractor.isAuthorized()
            }

            "ADD_HOST" -> {
                // With hosts present, HostsActivity is started from the application context and
                // the message is consumed; without hosts the result is false.
                message.params?.hosts?.let { host ->
                    applicationContext.let {
                        HostsActivity.start(
                            it,
                            host,
                            !Utils.isDebugMode(this)
                        )
                    }
                    true
                } ?: false
            }

            "CLI_ORDCNL", "CLI_ORDSET", "CLI_ORD" -> {
                val ordId: CharSequence? = message.orderId
                // An order push without an order id is dropped entirely. With an id, it is
                // consumed if tracking already runs; otherwise the result of TrackingService.start
                // decides, so a false result lets it pass on.
                if (ordId.isNullOrEmpty()) {
                    true
                } else {
                    TrackingService.isRunning(applicationContext) || TrackingService.start(applicationContext)
                }
            }

            "CLI_CHAT" -> {
                val context = applicationContext
                // A chat push is swallowed while the top activity's name contains "ChatActivity",
                // for example "com.priravik.priravik.feature.chat.ChatActivity"; otherwise it is
                // passed on.
                Utils.getTopActivityName(context, true).contains(ChatActivity::class.java.simpleName)
            }

            else -> {
                // A notification is shown in the background, and a persistent one still returns
                // false so the notification center also processes it. Non-notification messages
                // always pass on.
                if (message.isNotification) {
                    GlobalScope.launch(Dispatchers.c() + MessageErrorHandler(CoroutineExceptionHandler.Key)) {
                        notificationsInterator.showNotification(message, false)
                    }
                    !message.isPersistent
                } else false
            }
        }
    }

    private fun sendRegistrationToServer(token: String): Job {
        // Failures of the upload are discarded by SilentTokenErrorHandler, which prints and
        // reports nothing.
        return GlobalScope.launch(Dispatchers.b() + SilentTokenErrorHandler(CoroutineExceptionHandler.Key)) {
            settingsInteractor.sendPushToken(token)
        }
    }

    override fun attachBaseContext(base: Context) {
        val langCode = LocaleHelper.getInstance().getLanguage()
        // The base context is wrapped with the saved language, so resources loaded by the service
        // follow the app language.
        super.attachBaseContext(Utils.updateLocale(base, langCode))
    }
}
