/*
 * Passes every push-message operation straight to the local data source, with no caching or
 * filtering of its own.
 */
package app.data

import com.priravik.priravik.struct.PushMessage

internal class PushMessagesRepositoryImpl(private val localDataSource: LocalDataSource) : PushMessagesRepository {

    /**
     * Only unread messages come back from storage.
     */
    override suspend fun getPushMessages() = localDataSource.getUnreadPushMessages()

    /**
     * Wraps the single uuid in a list so the batch delete handles it.
     */
    override suspend fun deleteByUuid(uuid: String): Boolean = localDataSource.deleteByUuids(listOf(uuid))

    override suspend fun deleteByUuids(uuidList: List<String>): Boolean = localDataSource.deleteByUuids(uuidList)

    /**
     * Unlike the uuid deletes, this removes the push messages by their message id.
     */
    override suspend fun deleteById(id: String): Boolean = localDataSource.deleteStatusesByIds(listOf(id))

    override suspend fun saveList(pushMessages: List<PushMessage>) {
        // Passes a copy, so later changes to the caller's list do not reach storage.
        localDataSource.savePushMessages(pushMessages.toList())
    }
}
