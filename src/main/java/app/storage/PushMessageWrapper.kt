/*
 * Stores push messages as rows that keep uuid, messageId and deliveryTimestamp as separate fields
 * beside the whole message as Gson JSON. toWrappers serializes each message, and toPushMessages
 * rebuilds them through toPushMessage with one shared Gson. A parse failure drops only that
 * message, while a failure inside toWrappers empties its whole result.
 */
package app.storage

import app.extensions.toNonNullString
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.priravik.priravik.struct.PushMessage

data class PushMessageWrapper(
    val uuid: String = "",
    val messageId: String? = null,
    val deliveryTimestamp: Long? = null,
    val pushMessageJson: String? = null
) {
    companion object {
        fun toWrappers(pushMessages: List<PushMessage>?): List<PushMessageWrapper> {
            return try {
                // Any exception while wrapping one message makes the whole call print the stack
                // trace and return an empty list; a null input list also gives an empty list.
                pushMessages?.map { message ->
                    PushMessageWrapper(
                        uuid = message.uuid.toNonNullString(),
                        messageId = message.messageId,
                        deliveryTimestamp = message.deliveryTimestamp,
                        pushMessageJson = Gson().toJson(message)
                    )
                } ?: arrayListOf()
            } catch (e: Throwable) {
                e.printStackTrace()
                arrayListOf()
            }
        }

        fun toPushMessage(wrapper: PushMessageWrapper?, gson: Gson?): PushMessage? {
            return wrapper?.run {
                // Missing or empty JSON makes toPushMessage itself return null.
                if (pushMessageJson.isNullOrEmpty()) return null
                try {
                    val pushMessage = (gson ?: Gson()).fromJson<PushMessage>(
                        pushMessageJson,
                        object : TypeToken<PushMessage>() {}.type
                    )
                    // The stored uuid is put back on the restored message
                    pushMessage?.uuid = uuid
                    pushMessage
                } catch (e: Throwable) {
                    null
                }
            }
        }

        fun toPushMessages(
            wrappers: List<PushMessageWrapper>?,
            gson: Gson? = null
        ): List<PushMessage> {
            if (wrappers.isNullOrEmpty()) return arrayListOf()
            return try {
                val gson = gson ?: Gson()
                // Messages that fail to parse are skipped, so the result can be shorter than
                // wrappers.
                wrappers.mapNotNullTo(arrayListOf()) { wrapper ->
                    toPushMessage(wrapper, gson)
                }
            } catch (_: Throwable) {
                arrayListOf()
            }
        }
    }
}
