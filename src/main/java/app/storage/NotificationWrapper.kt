/*
 * Keeps a PushMessage in Room as a row keyed by uuid, with its messageId, delivery timestamp, a
 * shown flag and the whole message as Gson JSON. toWrapper builds rows, and toPushMessage and
 * toPushMessages parse them back. Conversion errors are caught: building a row falls back to a
 * default row with uuid "", and parsing falls back to null, which the list form drops.
 */
package app.storage

import androidx.room.ColumnInfo
import androidx.room.Entity
import app.extensions.BooleanUtils
import com.google.gson.Gson
import com.priravik.priravik.struct.PushMessage
import network.ApiCall

@Entity(tableName = "notificationWrapper", primaryKeys = ["uuid"])
data class NotificationWrapper(

    @ColumnInfo("uuid") val uuid: String = "",

    @ColumnInfo("messageId") val messageId: String? = null,

    @ColumnInfo("isShown") val isShown: Int = 0,

    @ColumnInfo("delivery_timestamp") val deliveryTimestamp: Long? = null,

    @ColumnInfo("notificationJson") val pushMessageJson: String? = null

) {
    companion object {

        /**
         * isShown is always written as 0, so inserting a converted message through
         * NotificationDao.insert replaces any row with the same uuid and clears its shown flag.
         */
        fun toWrapper(notification: PushMessage?): NotificationWrapper {
            return runCatching {
                notification?.let {
                    val json = Gson().toJson(notification)
                    NotificationWrapper(
                        uuid = BooleanUtils.toNonNullString(it.uuid),
                        messageId = it.messageId,
                        isShown = 0,
                        deliveryTimestamp = it.deliveryTimestamp,
                        pushMessageJson = json
                    )
                } ?: NotificationWrapper()
            }.getOrElse {
                it.printStackTrace()
                NotificationWrapper()
            }
        }

        /**
         * Returns null when the row, its JSON or the parse result is missing, or when the JSON is
         * empty.
         */
        fun toPushMessage(wrapper: NotificationWrapper?, gson: Gson? = null): PushMessage? {
            wrapper?.pushMessageJson?.also {
                if (it.isEmpty()) return null

                val message = runCatching {
                    (gson ?: Gson()).fromJson<PushMessage>(it, object : ApiCall<PushMessage>() {}.type)
                }.getOrNull()
                // The row's uuid overwrites whatever uuid the JSON held, so the message carries
                // the key its row is stored under.
                message?.uuid = wrapper.uuid

                return message
            }

            return null
        }

        /**
         * Messages that fail to parse are dropped, so the list can be shorter than the input.
         */
        fun toPushMessages(wrapper: List<NotificationWrapper>?, gson: Gson? = null): List<PushMessage> {
            if (wrapper.isNullOrEmpty()) return mutableListOf()

            return runCatching {
                mutableListOf<PushMessage>().apply {
                    wrapper?.apply {
                        forEach {
                            toPushMessage(it, gson ?: Gson())?.also {
                                add(it)
                            }
                        }
                    }
                }
            }.getOrDefault(mutableListOf())
        }
    }
}
