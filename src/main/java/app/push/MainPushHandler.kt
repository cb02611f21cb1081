/*
 * Receives push tokens and push messages and decides for each message whether to show a
 * notification. onNewToken uploads the token in the background and passes it to AppsFlyer and
 * Metrix when they are configured. onNewMessage parses the raw map and acknowledges the message
 * when asked. A HELLO message stores the cached account. Any other message goes to
 * handlePushMessage, and a false result there leads to showPushMessage on the main dispatcher.
 */
package app.push

import android.content.Context
import app.account.storage.UserPreferencesCache
import app.interactor.AuthRepository
import app.interactor.PushMessageInteractor
import app.interactor.PushMessageRepository
import app.interactor.SettingsRepository
import com.appsflyer.AppsFlyerLib
import com.priravik.priravik.feature.chat.ChatActivity
import com.priravik.priravik.feature.services.tracking.TrackingService
import com.priravik.priravik.struct.PushMessage
import com.priravik.priravik.struct.PushMessageParser
import com.priravik.priravik.utils.applinks.HostsActivity
import events.EventTracker
import config.AppComponent
import ir.metrix.Metrix
import utils.NotificationCenter
import utils.ThreadUtils
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class MainPushHandler(private val context: Context,
                      private val notificationCenter: NotificationCenter,
                      private val authInteractor: AuthRepository,
                      private val notificationsInterator: PushMessageInteractor,
                      private val userPreferencesCacheImpl: UserPreferencesCache,
                      private val settingsInteractor: app.interactor.SettingsRepository,
                      private val pushMessagesInteractor: app.interactor.PushMessageRepository,
                      ) : EventTracker {

    // returns true when the message needs no notification
    private fun handlePushMessage(m: PushMessage): Boolean {
        // Each listed type returns here and never reaches the save step below. For example,
        // ADD_HOST with hosts opens HostsActivity and returns true, but without hosts it returns
        // false, so a notification follows.
        when (m.type) {
            "ADD_HOST" -> {
                return m.params?.hosts?.let { hosts ->
                    HostsActivity.start(context, hosts, !ThreadUtils.isAppInForeground(context))
                    return@let true
                } ?: false
            }
            "LOGIN" -> {
                // A LOGIN message is silenced while the user is logged in and shown otherwise.
                return authInteractor.isLoggedIn()
            }
            "CLI_CHAT" -> {
                // CLI_CHAT is silenced when the top activity name contains ChatActivity's simple
                // name.
                return ThreadUtils.getTopActivityName(context, true).contains(ChatActivity::class.java.simpleName)
            }
            "CLI_ORD",
            "CLI_ORDCNL",
            "CLI_ORDSET" -> {
                // an order message keeps the tracking service running
                if (!m.orderId.isNullOrEmpty()) {
                    // With an order id, the result is true when the service already runs and
                    // otherwise whatever start returns. Without an order id, the message is
                    // silenced.
                    return TrackingService.isRunning(context) || TrackingService.start(context)
                }
                return true
            }
        }
        // A savable message is stored asynchronously and is notified only if shouldNotify is true.
        // Unknown types that are not saved always get a notification.
        if (m.shouldBeSaved()) {
            val handlerException = CoroutineExceptionHandler { _, exception -> exception.printStackTrace() }

            GlobalScope.launch(Dispatchers.Main + handlerException) {
                notificationsInterator.savePushMessage(m, false)
            }
            return !m.shouldNotify()
        }
        return false
    }

    /**
     * The empty handler discards any failure of the token upload.
     */
    private fun sendRegistrationToServer(token: String) = GlobalScope.launch (Dispatchers.IO + CoroutineExceptionHandler {_, e -> Unit }) {
        settingsInteractor.sendPushToken(token)
    }

    override fun onNewToken(token: String) {
        sendRegistrationToServer(token)

        if (AppComponent.config().appsFlyerKey().isNotEmpty()) AppsFlyerLib.getInstance().updateServerUninstallToken(context, token)
        if (ThreadUtils.isMetrixEnabled()) Metrix.setPushToken(token)
    }

    override fun onNewMessage(context: Context, message: Map<String, String>) {
        var pushMessage = PushMessageParser.parse(PushMessage(message), PushMessage.Source.Push)

        // An ack of 1 reports the Received status through showMessage before any other handling.
        if (pushMessage.params?.ack == 1) {
            pushMessagesInteractor.showMessage(pushMessage, PushMessage.Status.Received.code(), null)
        }

        var handled = false
        if ("HELLO" == pushMessage.type) {
            authInteractor.storeUser(userPreferencesCacheImpl.getAccount(), "push")
            handled = true
        }
        // The handled flag skips handlePushMessage, so a HELLO message never produces a
        // notification.
        if (!handled && !handlePushMessage(pushMessage)) {
            val handlerException = CoroutineExceptionHandler { _, exception -> exception.printStackTrace() }

            GlobalScope.launch(Dispatchers.Main + handlerException) {
                notificationCenter.showPushMessage(pushMessage)
            }
        }
    }
}
