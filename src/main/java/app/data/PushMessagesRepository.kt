/*
 * Declares suspend operations to read, save and delete push messages, and each delete reports a
 * Boolean result.
 */
package app.data

import com.priravik.priravik.struct.PushMessage

interface PushMessagesRepository {

    suspend fun getPushMessages(): List<PushMessage>

    suspend fun deleteByUuid(uuid: String): Boolean

    suspend fun deleteByUuids(uuidList: List<String>): Boolean

    suspend fun deleteById(id: String): Boolean

    suspend fun saveList(pushMessages: List<PushMessage>)

}
