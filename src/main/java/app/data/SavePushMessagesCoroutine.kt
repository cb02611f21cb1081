/*
 * Saves push messages with non-empty text and notifies the push messages section when the DAO
 * returns inserted entries. It returns true whenever a non-null list reaches the DAO.
 */
package app.data

import com.priravik.priravik.data.NewLocalDataSourceImpl
import app.storage.PushMessageWrapper
import com.priravik.priravik.struct.PushMessage

internal class SavePushMessagesCoroutine(
    private val list: List<PushMessage>?,
    private val dataSource: NewLocalDataSourceImpl
) {
    suspend operator fun invoke(): Boolean {
        return try {
            // Blank texts are dropped first, so a list of three with one empty text sends two.
            list
                ?.filter { !it.text.isNullOrEmpty() }
                ?.let { filteredList ->
                    dataSource.db.pushMessageDao()
                        .insertPushMessages(PushMessageWrapper.toWrappers(filteredList)).let {
                            // observers are told only when something was stored
                            if (it.isNotEmpty()) {
                                dataSource.notifyDataTypeChanged(MenuSection.PushMessages)
                            }
                        }
                    // True even when filtering left nothing; only a null list or an exception
                    // gives false.
                    true
                }
                ?: false
        } catch (e: Throwable) {
            e.printStackTrace()
            false
        }
    }
}
