/*
 * Records how many times a push message type was shown as a details row of type and count, and
 * returns whether the insert ran.
 */
package app.data

import com.priravik.priravik.data.NewLocalDataSourceImpl
import app.storage.PushMessageDetailsWrapper

internal class SavePushMessageShowCountCoroutine(
    private val type: String?,
    private val count: Int?,
    private val dataSource: NewLocalDataSourceImpl
) {
    suspend operator fun invoke(): Boolean {
        return try {
            // Both values must be present and the type non-empty; type "promo" with a null count
            // falls through to false.
            type
                ?.takeIf { !it.isNullOrEmpty() }
                ?.let { validType ->
                    count?.let { validCount ->
                        dataSource.db.pushMessageDao()
                            .insertPushMessageDetails(PushMessageDetailsWrapper(validType, validCount))
                        true
                    }
                }
                ?: false
        } catch (e: Throwable) {
            // Insert errors are printed and mapped to false.
            e.printStackTrace()
            false
        }
    }
}
