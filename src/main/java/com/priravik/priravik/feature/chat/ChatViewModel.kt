/*
 * Backs a ride chat screen. It takes the ride id from a deep-link URI or an intent extra, finds
 * that ride's status in the in-memory trips cache or through TripsInteractor, and exposes it as
 * LiveData for the subtitle, call button and driver photo. Messages are polled on an IO coroutine
 * only between onStart and onStop, and a successful sendMessage restarts that polling. Trip
 * updates and picture-cache callbacks arrive through the listeners registered in init and removed
 * in onDestroy.
 */
package com.priravik.priravik.feature.chat

import app.analytics.ChatAnalytics
import android.content.Intent
import android.graphics.Bitmap
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LiveData
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.map
import cache.MemoryCache
import com.priravik.priravik.feature.core.CoroutineViewModel
import com.priravik.priravik.struct.Message
import com.priravik.priravik.struct.status.Status
import app.extensions.filterStatuses
import app.account.storage.PictureCache
import app.account.storage.PictureType
import app.interactor.AuthRepository
import app.interactor.ChatInteractor
import app.interactor.TripsInteractor
import app.interactor.TripsListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import ui.TextInputListener
import ui.controls.SingleLiveEvent
import logging.Logger
import app.model.Trip
import java.util.concurrent.TimeUnit

class ChatViewModel(
    authInteractor: AuthRepository,
    memoryCache: MemoryCache,
    private val chatInteractor: ChatInteractor,
    private val tripsInteractor: TripsInteractor,
    private val pictureCache: PictureCache,
    private val chatAnalytics: ChatAnalytics,
    private val intent: Intent
) : CoroutineViewModel(), TripsListener, TextInputListener, DefaultLifecycleObserver {
    /**
     * -1 marks a missing or unusable id, and init and onTripsLoaded report rideNotFound for it.
     */
    private val rideId: Long

    private var tripsUpdateJob: Job? = null
    private var messagesJob: Job? = null
    private var started = false
    /**
     * Counts null fetches in a row. It is shared by successive polling jobs and is reset on a
     * successful fetch or when a job completes.
     */
    private var consecutiveFailures = 0

    private val _loading = SingleLiveEvent<Boolean>()
    val loading: LiveData<Boolean> = _loading

    private val _rideNotFound = MutableLiveData<Boolean?>()
    val rideNotFound: LiveData<Boolean?> = _rideNotFound

    private val _status = MutableLiveData<Status?>()
    /**
     * Both mappers turn a null status into "" and false, and distinctUntilChanged skips emitting a
     * value equal to the previous one.
     */
    val subtitle: LiveData<String> = _status.map(StatusTextMapper).distinctUntilChanged()
    val callEnabled: LiveData<Boolean> = _status.map(StatusBooleanMapper).distinctUntilChanged()

    private val _driverPhoto = MutableLiveData<Bitmap?>()
    val driverPhoto: LiveData<Bitmap?> = _driverPhoto

    private val _messages = MutableLiveData<List<Message>?>()
    val messages: LiveData<List<Message>?> = _messages

    private val _sendResult = MutableLiveData<ChatEvent>()
    val sendResult: LiveData<ChatEvent> = _sendResult

    private val _rideIdLive = MutableLiveData<Long>()
    val rideIdLive: LiveData<Long> = _rideIdLive

    private val _callUri = MutableLiveData<String?>()
    val callUri: LiveData<String?> = _callUri

    init {
        _loading.setValue(true)

        // A URI id is honoured only for a logged-in user: "?id=42" gives 42, while "?id=abc", a
        // missing id parameter or a logged-out user gives -1.
        this.rideId = if (intent.data != null) {
            val canHandleRideId = authInteractor.isLoggedIn() &&
                    intent.data!!.queryParameterNames.contains("id")
            if (canHandleRideId) intent.data!!.getQueryParameter("id")?.toLongOrNull() ?: -1 else -1
        } else {
            intent.getLongExtra("ride_id", -1)
        }

        // as? yields null when the entry is absent or not a List, which leads to the background
        // lookup below.
        val statuses = (memoryCache["Trips"] as? List<Trip>).filterStatuses()

        val status = statuses?.firstOrNull { s -> s.id == rideId }
        if (status != null) {
            publishStatus(status)
            publishDriverPhoto(status.driverPhoto?.getUrl())

            // Listeners are registered only after a status is found, here or in the background
            // lookup. The -1 path never registers them.
            tripsInteractor.addTripsUpdatesObserver(this)
            pictureCache.addListener(this)
        } else {
            if (rideId == -1L) {
                _rideNotFound.setValue(true)
            } else {
                launch(Dispatchers.IO) {
                    // The local lookup runs first, and getTrip is used only when findTrip returns
                    // null. A result that is not a Status becomes null and reports rideNotFound.
                    val trip: Trip? = tripsInteractor.findTrip(rideId) ?: tripsInteractor.getTrip(rideId, true)
                    val sts = trip as? Status

                    publishStatus(sts)
                    publishDriverPhoto(sts?.driverPhoto?.getUrl())

                    tripsInteractor.addTripsUpdatesObserver(this@ChatViewModel)
                    pictureCache.addListener(this@ChatViewModel)
                }
            }
        }
    }

    /**
     * A cache miss posts nothing, so any earlier photo stays shown.
     */
    private fun publishDriverPhoto(url: String?) {
        val bmp = pictureCache.getPicture(url, PictureType.TEMP)
        if (bmp != null) {
            _driverPhoto.postValue(bmp)
        }
    }

    /**
     * postValue lets both init and IO coroutines call this. Only an active status reaches _status;
     * anything else flags the ride as not found.
     */
    private fun publishStatus(status: Status?) {
        if (status?.isActive == true) {
            _status.postValue(status)
        } else {
            _rideNotFound.postValue(true)
        }
    }

    // Polls the chat every 10 seconds; more than 5 failed fetches in a row mark the ride as not found.
    private fun startMessagePolling() = launch(Dispatchers.IO) {
        // The fetch comes before the delay, so a newly started job refreshes at once. Example:
        // with the counter at 0, the sixth null in a row raises it to 6 and posts rideNotFound,
        // and each further null posts it again.
        while (this@launch.isActive) {
            Logger.debug("onGetMessages()")
            val messages: List<Message>? = chatInteractor.getMessages(rideId)
            if (messages == null) {
                if (++consecutiveFailures > 5) {
                    _rideNotFound.postValue(true)
                }
            } else {
                consecutiveFailures = 0
                _messages.postValue(messages)
                _loading.postValue(false)
            }

            delay(TimeUnit.SECONDS.toMillis(10))
        }
    }.also { job -> job.invokeOnCompletion { consecutiveFailures = 0 } }

    /**
     * Re-reads the latest status's photo from the picture cache.
     */
    override fun onInputCleared() = publishDriverPhoto(_status.value?.driverPhoto?.getUrl())

    fun publishRideId() = _rideIdLive.setValue(rideId)

    fun sendMessage(message: String) {
        chatAnalytics.trackChatSent()
        // Reset is set synchronously before the send, so observers drop the previous outcome.
        _sendResult.setValue(ChatEvent.ChatEventReset)
        // Polling pauses during the send. After a failed send it stays stopped until the next
        // onStart.
        messagesJob?.cancel()
        launch(Dispatchers.IO) {
            val result = chatInteractor.sendMessage(rideId, message)
            if (result.success) {
                _sendResult.postValue(ChatEvent.ChatEventSent)
                // Switches to Main so started and messagesJob are touched on the lifecycle
                // callbacks' thread. The started check keeps polling from resuming after onStop.
                launch(Dispatchers.Main) {
                    if (started) {
                        messagesJob?.cancel()
                        messagesJob = startMessagePolling()
                    }
                }
            } else {
                _sendResult.postValue(ChatEvent.ChatEventError(result.message))
            }
        }
    }

    override fun onTripsLoaded(trips: List<Trip>) {
        if (rideId == -1L) {
            _rideNotFound.setValue(true)
        } else {
            Logger.debug("onUpdatedTrips()")
            // Cancelling the previous lookup keeps an older, slower lookup from publishing after a
            // newer one.
            tripsUpdateJob?.cancel()
            tripsUpdateJob = launch(Dispatchers.IO) {
                publishStatus(tripsInteractor.findTrip(rideId) as? Status)
            }
        }
    }

    fun callTo(typeContact: String, typeMethod: String) {
        launch(Dispatchers.IO) {
            // Whatever chatInteractor.callTo returns is posted unchanged to callUri.
            _callUri.postValue(chatInteractor.callTo(rideId, typeContact, typeMethod))
        }
    }

    override fun onStart(owner: LifecycleOwner) {
        started = true
        // Cancelling first keeps a single polling loop even if onStart repeats without onStop.
        messagesJob?.cancel()
        messagesJob = startMessagePolling()
    }

    override fun onStop(owner: LifecycleOwner) {
        started = false
        messagesJob?.cancel()
        // With started false and the job cleared, sendMessage cannot restart polling while
        // stopped.
        messagesJob = null
    }

    override fun onDestroy(owner: LifecycleOwner) {
        messagesJob?.cancel()
        messagesJob = null

        // Removes the listeners added in init, and runs even when they were never added.
        tripsInteractor.removeTripsUpdatesObserver(this@ChatViewModel)
        pictureCache.removeListener(this@ChatViewModel)
    }
}
