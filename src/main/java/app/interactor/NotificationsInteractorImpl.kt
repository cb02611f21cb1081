/*
 * Stores notification content in a repository and mirrors the full list into the memory cache
 * under one key after listing, a successful save or a successful delete. Saving chooses insert or
 * update by saveIfExists. Only a successful write refreshes the cache and notifies registered
 * listeners. Deletions notify nobody, and single lookups query the repository rather than the
 * cache.
 */
package app.interactor

import cache.MemoryCache
import app.data.NotificationsRepository
import com.priravik.priravik.struct.PushMessage
import java.util.concurrent.CopyOnWriteArrayList

/**
 * This class implements the logic of storing the content of notifications + related logic
 * + mechanism for notifying listeners via onPushMessage
 */
class NotificationsInteractorImpl(private val memoryCache : MemoryCache,
                                  private val notificationsRepository: NotificationsRepository) : PushMessageInteractor {

    /**
     * Copy-on-write list, so listeners may add or remove themselves during notification without a
     * ConcurrentModificationException.
     */
    private val listeners = CopyOnWriteArrayList<PushMessageInteractor.NotificationsListener>()

    override suspend fun getPushMessages(): List<PushMessage> {
        var messages : List<PushMessage> = notificationsRepository.getNotifications()

        messages.let {
            memoryCache.put(CACHE_KEY, it)
        }

        return messages
    }

    override fun addPushListener(listener: PushMessageInteractor.NotificationsListener) {
        listeners.add(listener)
    }

    override fun removePushListener(listener: PushMessageInteractor.NotificationsListener) {
        listeners.remove(listener)
    }

    override suspend fun savePushMessage(notification: PushMessage?, saveIfExists : Boolean) {
        val success = if (!saveIfExists) {
            notificationsRepository.insertNotification(notification)
        } else {
            notificationsRepository.updateNotification(notification)
        }

        if (!success) {
            return
        }

        val messages = notificationsRepository.getNotifications()

        memoryCache.put(CACHE_KEY, messages)

        // The catch wraps the whole loop, so one throwing listener skips every later listener for
        // this message, and the exception is swallowed.
        try {
            listeners.forEach {
                it.onPushMessage(notification)

            }
        } catch (e: Throwable) {
            // Listener failures are ignored
        }
    }

    override suspend fun deletePushMessage(uuid: String) {
        var messages : List<PushMessage>

        if (notificationsRepository.removeNotification(uuid)) {
            messages = notificationsRepository.getNotifications()

            memoryCache.put(CACHE_KEY, messages)
        }
    }

    override suspend fun getPushMessage(uuid: String): PushMessage? {
        val messages = notificationsRepository.getNotifications()

        // Returns the first match by uuid, or null if none matches.
        return messages.firstOrNull { it.uuid == uuid }
    }

    private companion object {
        const val CACHE_KEY = "Notifications"
    }
}
