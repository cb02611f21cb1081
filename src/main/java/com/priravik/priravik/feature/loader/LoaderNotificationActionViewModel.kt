/*
 * Handles a notification-action intent by reading the push message and optional tapped button from
 * its extras, reporting the button to the repository and event tracker, then deleting the stored
 * message. Deletion is tried by uuid first and by id only as a fallback.
 */
package com.priravik.priravik.feature.loader

import android.content.Context
import android.content.Intent
import app.extensions.EventTracker
import extensions.StringUtils
import app.interactor.PushMessageRepository
import com.priravik.priravik.feature.core.CoroutineViewModel
import com.priravik.priravik.struct.DialogButton
import com.priravik.priravik.struct.PushMessage

class LoaderNotificationActionViewModel(private val pushMessagesInteractor: PushMessageRepository) :
    CoroutineViewModel(),
    NotificationActionHandler {

    override suspend fun handleIntent(context: Context, intent: Intent) {
        val pushMessage =
            intent.getParcelableExtra<PushMessage>("extraPushMessage") ?: return
        val pushMessageButton: DialogButton? =
            intent.getParcelableExtra("extraPushMessageButton")
        pushMessageButton?.let {
            pushMessagesInteractor.showMessage(pushMessage, null, it.uuid)
            // Tracking happens only for non-empty button text, since null text fails this check.
            if (it.text?.isNotEmpty() == true) {
                EventTracker.trackEvent(context, pushMessageButton.text, false)
            }
        }
        val uuid = StringUtils.orEmpty(pushMessage.uuid)
        val uuidDeleted: Boolean = pushMessagesInteractor.deleteMessageByUuid(uuid)
        // Fall back to deleting by id when nothing was deleted by uuid
        if (!uuidDeleted) {
            val id = pushMessage.id
            // This runs only after uuid deletion returned false and the id is neither null nor
            // empty, so the assertion below holds.
            if (id.isNullOrEmpty().not()) {
                pushMessagesInteractor.deleteMessageById(id!!)
            }
        }
    }

}
