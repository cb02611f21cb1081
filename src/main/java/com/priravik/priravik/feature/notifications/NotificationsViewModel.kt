/*
 * Holds a screen's push notifications as LiveData. They come from a memory cache entry or from the
 * interactor, and are reloaded whenever a push arrives. Deleting and marking read run as delayed
 * coroutines keyed by message uuid, so a deletion can be undone while its delay runs. The delete
 * job map is shared state, and the filtered load hides messages whose deletion is still pending.
 * On start it registers the push listener and restarts an interrupted first load. On stop it
 * cancels loading, commits pending deletions at once and unregisters.
 */
package com.priravik.priravik.feature.notifications

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LiveData
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import com.priravik.priravik.feature.core.CoroutineViewModel
import com.priravik.priravik.struct.PushMessage
import cache.MemoryCache
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.interactor.PushMessageInteractor
import app.interactor.PushMessageRepository
import ui.controls.SingleLiveEvent
import java.util.concurrent.ConcurrentHashMap

class NotificationsViewModel(
    memoryCache: MemoryCache,
    private val notificationsInteractor: PushMessageInteractor,
    private val pushMessagesInteractor: PushMessageRepository
) : CoroutineViewModel(), DefaultLifecycleObserver, PushMessageInteractor.NotificationsListener  {

    private val _notifications = MutableLiveData<List<PushMessage>>()
    /**
     * The cast exposes a read-only type to observers while writes stay private.
     */
    val notifications = _notifications as LiveData<List<PushMessage>>

    private val _notification = MutableLiveData<PushMessage>()
    val notification = _notification as LiveData<PushMessage>

    private val _errorEvent = SingleLiveEvent<Unit>()
    val errorEvent = _errorEvent as LiveData<Unit>

    /**
     * Concurrent maps because coroutines on Dispatchers.Default and the lifecycle callbacks both
     * read and write them.
     */
    private val markReadJobs: MutableMap<String, Job> = ConcurrentHashMap()
    private val deleteJobs: MutableMap<String, Job> = ConcurrentHashMap()
    /**
     * Keeps each pending deletion's id so onStop can fall back to deleting by id.
     */
    private val deleteIds: MutableMap<String, String> = ConcurrentHashMap()
    /**
     * Set to null by onStop, which lets onStart tell that a first load was cut short.
     */
    private var loadJob: Job? = null

    init {
        // The as? cast gives null when the entry is absent or not a List, but the element type is
        // not checked.
        val messages = memoryCache.get("Notifications") as? List<PushMessage>
        if (messages != null) {
            _notifications.postValue(messages)
        } else {
            // Unfiltered, so messages with a null or blank uuid are kept on this first load.
            loadJob = launch(Dispatchers.Default) {
                _notifications.postValue(getNotifications(filterOutRemoved = false))
            }
            loadJob?.invokeOnCompletion {
                // Cancellation, for example from onStop, raises no error event; only a real
                // failure does.
                if (it != null && it !is CancellationException)
                    _errorEvent.postValue(Unit)
            }
        }
    }

    private suspend fun getNotifications(filterOutRemoved: Boolean): List<PushMessage> {
        val notifications = notificationsInteractor.getPushMessages()
        if (!filterOutRemoved) {
            return notifications
        }

        // The message "a" with a deletion job still in its delay is hidden; once that job is
        // cancelled or done, "a" shows again if the interactor still returns it.
        return notifications.filter { message ->
            !message.uuid.isNullOrBlank() && deleteJobs[message.uuid]?.isActive != true
        }
    }

    override fun onStop(owner: LifecycleOwner) {
        loadJob?.cancel()
        loadJob = null

        // Pending deletions are committed right away instead of waiting for their delay
        deleteJobs.forEach { (uuid, job) ->
            if (job.isActive) {
                job.cancel()
                // The deletion runs outside this view model's scope, with failures only printed.
                // No list reload follows.
                GlobalScope.launch(Dispatchers.Default + CoroutineErrorHandler()) {
                    notificationsInteractor.deletePushMessage(uuid)
                    val removed = pushMessagesInteractor.deleteMessageByUuid(uuid)
                    val id = deleteIds[uuid]
                    // Deleting by id is only a fallback for when deleting by uuid removed nothing.
                    if (!removed && !id.isNullOrBlank()) {
                        pushMessagesInteractor.deleteMessageById(id)
                    }
                }
            }
        }

        notificationsInteractor.removePushListener(this)
    }

    override fun onStart(owner: LifecycleOwner) {
        notificationsInteractor.addPushListener(this)
        // A first load that onStop cut short starts again
        if (loadJob == null && _notifications.value == null) loadNotifications()
    }

    override fun onResume(owner: LifecycleOwner) {

    }

    override fun onPause(owner: LifecycleOwner) {

    }

    override fun onDestroy(owner: LifecycleOwner) {

    }

    override fun onCreate(owner: LifecycleOwner) {

    }

    /**
     * Any push, even a null one, triggers a full filtered reload.
     */
    override fun onPushMessage(message: PushMessage?) {
        loadNotifications()
    }

    fun deleteNotification(notification: PushMessage) {
        val uuid = notification.uuid
        val id = notification.id
        if (uuid.isNullOrBlank())
            return

        val job = deleteJobs[uuid]
        // A second request while one is pending is ignored; a finished or cancelled job allows a
        // new one.
        if (job?.isActive != true) {
            if (id != null) deleteIds[uuid] = id
            deleteJobs[uuid] = launch(Dispatchers.Default) {
                // Leaves time to cancel the deletion
                delay(5000)
                notificationsInteractor.deletePushMessage(uuid)

                val removed = pushMessagesInteractor.deleteMessageByUuid(uuid)
                if (!removed && !id.isNullOrBlank()) {
                    pushMessagesInteractor.deleteMessageById(id)
                }

                // Reloads so the deleted message drops out for observers.
                _notifications.postValue(getNotifications(filterOutRemoved = true))
            }
        }
    }

    fun loadNotifications() {
        // Only the latest load posts a result; the earlier one is cancelled.
        loadJob?.cancel()
        loadJob = launch(Dispatchers.Default) {
            _notifications.postValue(getNotifications(filterOutRemoved = true))
        }
    }

    fun markNotificationRead(notification: PushMessage) {
        val uuid = notification.uuid
        val id = notification.id
        if (uuid.isNullOrBlank())
            return

        if (notification.isRead)
            return

        val job = markReadJobs[uuid]
        if (job?.isActive != true) {
            markReadJobs[uuid] = launch(Dispatchers.Default) {
                // Repeated calls during this 2000 ms wait are ignored by the job check above.
                delay(2000)
                // The caller's object is changed in place, and that same instance is posted to
                // notification.
                notification.isRead = true
                notificationsInteractor.savePushMessage(notification, saveIfExists = true)
                val removed = pushMessagesInteractor.deleteMessageByUuid(uuid)
                if (!removed && !id.isNullOrBlank()) {
                    pushMessagesInteractor.deleteMessageById(id)
                }
                _notification.postValue(notification)
            }
        }
    }

    fun cancelDeleteAndReload(notification: PushMessage) {
        val uuid = notification.uuid
        if (uuid.isNullOrBlank())
            return

        val job = deleteJobs[uuid]
        // Only a deletion still in its delay can be undone. After the cancel its job is inactive,
        // so the reload shows the message again.
        if (job?.isActive == true) {
            deleteJobs[uuid]?.cancel()
            loadNotifications()
        }
    }

    companion object
}
