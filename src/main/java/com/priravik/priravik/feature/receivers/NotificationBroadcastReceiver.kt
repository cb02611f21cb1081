/*
 * Handles the broadcast sent when one of the app's notifications is dismissed, and updates stored
 * push-message state to match. After the base receiver runs, the work continues on a GlobalScope
 * coroutine, and only the ".NOTIFICATION_CANCELLED" action is acted on. Intents flagged with the
 * active-message extra go to NotificationCenter, which either restores or clears the active
 * message. Other intents carry a list of UUIDs: matching stored messages are marked inactive and
 * saved, or deleted when their type is 3. The companion object exposes the extra keys so that
 * senders build intents with the same names.
 */
package com.priravik.priravik.feature.receivers

import android.content.Context
import android.content.Intent
import com.priravik.priravik.struct.PushMessage
import eb.BaseNotificationReceiver
import javax.inject.Inject
import utils.NotificationCenter
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import app.interactor.PushMessageRepository
import app.extensions.toUuid

class NotificationBroadcastReceiver : BaseNotificationReceiver() {

    @Inject
    lateinit var pushMessagesInteractor: PushMessageRepository

    @Inject
    lateinit var notificationCenter: NotificationCenter

    override fun onReceive(context: Context?, intent: Intent?) {
        super.onReceive(context, intent)

        // The coroutine is not tied to the receiver, so onReceive returns before this work
        // finishes, and any exception is only printed by the handler instead of crashing the app.
        GlobalScope.launch(CoroutineExceptionHandler { _, ex -> ex.printStackTrace() }) {
            // Actions are prefixed with the package name
            val action = intent?.action?.replace(context?.packageName.orEmpty(), "") ?: return@launch
            if (action != ".NOTIFICATION_CANCELLED") return@launch

            intent?.let {
                if (it.getBooleanExtra(getActiveMessageKey(), false)) {
                    if (it.getBooleanExtra(getRestoreActiveMessageKey(), false)) {
                        // The only argument passed here is 5000, from 5 * 1000L.
                        notificationCenter.restoreActiveMessage(5 * 1000L)
                    } else {
                        notificationCenter.clearActiveMessage()
                    }
                } else {
                    // A missing extra gives null, so no message matches, and both repository calls
                    // below receive empty lists.
                    val uuidList = it.getStringArrayListExtra(getUuidListKey())
                    val messages = pushMessagesInteractor.getPushMessages()
                    val saveMessages = arrayListOf<PushMessage>()
                    val removedMessageUUIDs = arrayListOf<String>()
                    messages.forEach { message ->
                        if (uuidList?.contains((message.getUuid())) == true) {
                            // Messages of type 3 are deleted instead of being kept as inactive
                            if (message.getParams()?.getType() == 3) {
                                // Matching compares the raw getUuid() value, but deletion receives
                                // that value converted through toUuid().
                                removedMessageUUIDs.add(message.getUuid().toUuid())
                            } else {
                                message.setActive(false)
                                saveMessages.add(message)
                            }
                        }
                    }
                    // Only matched messages that are not type 3 are saved. They are written before
                    // the deletions run.
                    pushMessagesInteractor.saveMessages(saveMessages)
                    pushMessagesInteractor.deleteMessagesByUuids(removedMessageUUIDs)
                }
            }

        }
    }

    companion object {
        private const val EXTRA_UUID_LIST = "extraUuidList"
        private const val EXTRA_ACTIVE_MESSAGE = "extraActiveMessage"
        private const val EXTRA_RESTORE_ACTIVE_MESSAGE = "extraRestoreActiveMessage"

        /**
         * Both sender and receiver read the extras through these getters, so changing a constant
         * changes both sides together.
         */
        fun getActiveMessageKey(): String {
            return EXTRA_ACTIVE_MESSAGE
        }

        fun getRestoreActiveMessageKey(): String {
            return EXTRA_RESTORE_ACTIVE_MESSAGE
        }

        fun getUuidListKey(): String {
            return EXTRA_UUID_LIST
        }
    }

}
