/*
 * Passes notification reads and writes through to the local store, each returning the store's
 * result.
 */
package app.data

import com.priravik.priravik.struct.PushMessage

class NotificationsRepositoryImpl(private val localDataSource: LocalDataStore) : NotificationsRepository {

    override suspend fun getNotifications(): List<PushMessage> = localDataSource.getPushMessages()

    // A notification with a stored uuid is left as it is.
    override suspend fun insertNotification(notification: PushMessage?): Boolean =
        notification != null && localDataSource.getPushMessageByUuid(notification.uuid) == null &&
            localDataSource.insertPushMessage(notification)

    /**
     * No uuid check is made here, so whether an existing row is replaced depends on
     * insertPushMessage; a null notification is passed on as it is.
     */
    override suspend fun updateNotification(notification: PushMessage?): Boolean = localDataSource.insertPushMessage(notification)

    override suspend fun removeNotification(uuid: String): Boolean = localDataSource.deleteByUuid(uuid)
}
