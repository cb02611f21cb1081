/*
 * Declares suspending storage calls for push messages, deletable by message id or by uuid, plus
 * per-type details rows looked up by type string.
 */
package app.storage

interface PushMessageDao {
    suspend fun insertPushMessages(pushMessages: List<PushMessageWrapper>): List<Long?>

    suspend fun insertPushMessageDetails(details: PushMessageDetailsWrapper): Long?

    suspend fun getPushMessageDetails(type: String): PushMessageDetailsWrapper?

    suspend fun deleteByMessageIds(messageIds: List<String?>): Int

    suspend fun deleteByUuids(uuids: List<String?>): Int

    suspend fun getPushMessages(): List<PushMessageWrapper>?

    suspend fun deletePushMessages(): Int
}
