/*
 * Stores one push message as a notification row and returns true only after the insert runs.
 */
package app.data

import com.priravik.priravik.data.NewLocalDataSourceImpl
import app.storage.NotificationWrapper
import com.priravik.priravik.struct.PushMessage

internal class SaveNotificationCoroutine(
    private val message: PushMessage?,
    private val dataSource: NewLocalDataSourceImpl
) {
    suspend operator fun invoke(): Boolean {
        return try {
            message
                ?.takeIf { !it.text.isNullOrEmpty() }
                ?.let { validMessage ->
                    dataSource.db.notificationDao()
                        .insert(NotificationWrapper.toWrapper(validMessage))
                    // A null message or null or empty text skips the insert and falls through to
                    // false.
                    true
                }
                ?: false
        } catch (e: Throwable) {
            // Insert failures are printed and reported as false instead of being rethrown.
            e.printStackTrace()
            false
        }
    }
}
