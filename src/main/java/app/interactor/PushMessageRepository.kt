/*
 * Declares suspending storage operations for push messages, where deleting by uuid, by uuid list
 * or by id reports its result as a Boolean, plus a non-suspending call that displays one message.
 */
package app.interactor

import com.priravik.priravik.struct.PushMessage

interface PushMessageRepository {

    suspend fun getPushMessages(): List<PushMessage>
    suspend fun deleteMessageByUuid(uuid: String): Boolean
    suspend fun deleteMessagesByUuids(uuidList: List<String>): Boolean
    suspend fun saveMessages(pushMessages: List<PushMessage>)
    suspend fun deleteMessageById(id: String): Boolean
    fun showMessage(
        message: PushMessage,
        fullName: String?,
        phone: String?
    )

}
