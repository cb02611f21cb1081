/*
 * Declares suspending storage, uuid lookup and deletion of push messages, plus adding and removing
 * listeners that receive each message, possibly null.
 */
package app.interactor

import com.priravik.priravik.struct.PushMessage

interface PushMessageInteractor {

    suspend fun getPushMessages(): List<PushMessage>

    suspend fun savePushMessage(notification: PushMessage?, saveIfExists: Boolean)

    suspend fun deletePushMessage(uuid: String)

    suspend fun getPushMessage(uuid: String): PushMessage?

    interface NotificationsListener {
        fun onPushMessage(pushMessage: PushMessage?)
    }

    fun addPushListener(listener: NotificationsListener)

    fun removePushListener(listener: NotificationsListener)
}
