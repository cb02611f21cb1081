/*
 * Drives a support-ticket screen: it restores an existing ticket from the Bundle or builds a blank
 * one from a ticket type, then resolves an optional bound trip from the in-memory cache or the
 * trips interactor. An existing ticket's messages are polled every 10 seconds by refreshJob, while
 * a new ticket loads only once. Sending or rating a ticket stops polling for the request and
 * restarts it afterwards. The screen reads state through the LiveData getters and receives
 * one-shot results through SingleLiveEvent fields. callContactResponse is stored by applyContact
 * and consumed once by callTo.
 */
package com.priravik.priravik.feature.ticket

import android.net.Uri
import android.os.Bundle

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.map

import com.priravik.priravik.feature.core.CoroutineViewModel
import com.priravik.priravik.struct.DateFormatter
import com.priravik.priravik.struct.KeyValue
import com.priravik.priravik.struct.ShortJointTrip
import com.priravik.priravik.struct.Ticket
import com.priravik.priravik.struct.TicketMessage
import com.priravik.priravik.struct.TicketMessagesResponse
import com.priravik.priravik.struct.status.CallContactResponse
import com.priravik.priravik.struct.status.Status
import com.priravik.tools.StringExtension

import ui.controls.SingleLiveEvent

import utils.TripUtils
import app.model.BoundTripInfo
import app.model.NewTicketRequest as TicketRequest
import app.model.Trip
import app.interactor.AuthRepository
import app.interactor.TicketRepository
import app.interactor.TicketsInteractor
import app.interactor.TripCallService
import app.interactor.TripsInteractor
import app.interactor.SettingsRepository
import app.extensions.asBoolean
import extensions.asStatusList
import app.extensions.orFalse
import app.extensions.orZero
import cache.MemoryCache

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import java.util.concurrent.TimeUnit

/**
 * Everything in args is read at construction, so the Bundle must already hold the ticket, type,
 * flags and optional bound ride id.
 */
class TicketViewModel(
    memoryCache: MemoryCache,
    private val authInteractor: AuthRepository,
    private val ticketMessagesInteractor: TicketRepository,
    private val ticketsInteractor: TicketsInteractor,
    private val tripsInteractor: TripsInteractor,
    private val tripContactsInteractor: TripCallService,
    private val settingsInteractor: SettingsRepository,
    args: Bundle
) : CoroutineViewModel() {

    /**
     * Used only when no existing ticket is taken from args, to build Ticket(ticketType).
     */
    private val ticketType: KeyValue? = args.getParcelable("ticket_type_extra")

    /**
     * Set asynchronously in init from the active trips, so isRatingAllowed returns false until
     * that coroutine has run.
     */
    private var ratingAvailable: Boolean = false
    /**
     * Cleared after any non-null send response, which lets isRatingAllowed become true from then
     * on.
     */
    private var fromTrip: Boolean = args.getBoolean("from_trip_extra", false)
    /**
     * Defaults to true; sendMessage turns it false once the server answers, and it then decides
     * the title format and whether a failed send restarts polling.
     */
    private var newTicket: Boolean = args.getBoolean("new_ticket", true)

    /**
     * Holds at most one polling loop; startRefreshMessages cancels the previous one before
     * starting another.
     */
    private var refreshJob: Job? = null

    // ------------------------
    // Events
    // ------------------------
    private val eventSendFailed = SingleLiveEvent<Unit>()
    private val eventRatingResult = SingleLiveEvent<Pair<Boolean, String?>>()
    /**
     * Plain MutableLiveData, unlike the SingleLiveEvent fields, so a newly attached observer
     * receives the last value again.
     */
    private val eventSelectTrip = MutableLiveData<Unit>()
    private val eventRequestClose = SingleLiveEvent<Unit>()
    private val eventMessageResult = SingleLiveEvent<Pair<Boolean, String?>>()
    private val eventBoundRideId = MutableLiveData<Long>()
    private val eventTripRating = SingleLiveEvent<Pair<Long, Boolean>>()
    private val eventCallToTrip = SingleLiveEvent<String?>()
    private val eventOpenUrl = SingleLiveEvent<String?>()
    private val eventContactSendToast = SingleLiveEvent<String?>()

    // ------------------------
    // Data
    // ------------------------
    private var callContactResponse: CallContactResponse? = null
    /**
     * Set true in init and set false at the end of each message load, whether it succeeds or
     * fails.
     */
    private val loadingStatus = MutableLiveData<Boolean>()
    private val sendingStatus = MutableLiveData(false)
    /**
     * Posting false repeatedly notifies observers only once.
     */
    private val distinctSendingStatus: LiveData<Boolean> = sendingStatus.distinctUntilChanged()
    private val ticket = MutableLiveData<Ticket>()
    private val ticketTitle: LiveData<String?> = ticket.map {
        // newTicket is read each time ticket changes, e.g. an existing ticket with id 42 shows "№
        // 42" and a null id shows just "№ ".
        if (newTicket) it.typeName else "\u2116 " + (it.id ?: "")
    }
    private val messagesState = MutableLiveData<TicketMessagesState>()
    private val footerState = MutableLiveData<TicketFooterData>()
    /**
     * The second value is isRatingAllowed() at the moment the pair was posted, not a live value.
     */
    private val selectedTrip = MutableLiveData<Pair<BoundTripInfo?, Boolean>>()
    /**
     * A null trip, as posted by clearSelectedTrip, maps to (false, false).
     */
    private val callButtonsState: LiveData<Pair<Boolean, Boolean>> = selectedTrip.map {
        toTripButtons(it.first)
    }

    // ------------------------
    // Init
    // ------------------------
    init {
        loadingStatus.value = true
        // A parcelled ticket is ignored when newTicket is true.
        ticket.value = args.getParcelable<Ticket>("ticket_extra")?.takeIf { !newTicket }
            ?: Ticket(ticketType)

        launch {
            // Computed first so every isRatingAllowed() call later in this coroutine sees the real
            // value.
            ratingAvailable = tripsInteractor.getActiveTrips().isNotEmpty()
            // containsKey is checked because getLong would return 0 for a missing key, and 0 would
            // look like a real id.
            val boundRideId: Long? = if (args.containsKey("bound_ride_id_extra")) {
                args.getLong("bound_ride_id_extra")
            } else {
                null
            }

            var trip: BoundTripInfo? = null
            if (boundRideId != null) {
                // The cached "Trips" list is searched first; an id of -1 never matches there and
                // falls through to getTrip on the IO dispatcher, and toTripItem yields null for
                // unsupported trip types.
                val cachedTrips = (memoryCache.get("Trips") as? List<*>).asStatusList()
                trip = cachedTrips.orEmpty().firstOrNull {
                    it.id == boundRideId && boundRideId != -1L
                }?.let { toTripItem(it) } ?: withContext(Dispatchers.IO) {
                    toTripItem(tripsInteractor.getTrip(boundRideId))
                }
            }

            if (trip != null) {
                selectedTrip.postValue(trip to isRatingAllowed())
            }

            // A new ticket asks the user to pick a trip only when rating is allowed and no real
            // trip (id other than -1) is bound; it loads once without polling because it has no id
            // yet.
            if (newTicket) {
                if (isRatingAllowed()) {
                    if (trip == null || trip.tripId == -1L) {
                        eventSelectTrip.postValue(Unit)
                    }
                }
                loadTicketMessages()
            } else {
                startRefreshMessages()
            }
        }
    }

    // ------------------------
    // Public
    // ------------------------
    fun getSendErrorSignal(): LiveData<Unit> = eventSendFailed

    fun getLoadingStatus(): LiveData<Boolean> = loadingStatus

    fun getSendingStatus(): LiveData<Boolean> = distinctSendingStatus

    fun getTicketTitleState(): LiveData<String?> = ticketTitle

    fun getMessages(): LiveData<TicketMessagesState> = messagesState

    fun getFooter(): LiveData<TicketFooterData> = footerState

    fun getRatingResult(): LiveData<Pair<Boolean, String?>> = eventRatingResult

    fun getSelectTripSignal(): LiveData<Unit> = eventSelectTrip

    fun getCloseSignal(): LiveData<Unit> = eventRequestClose

    fun getSelectedTripState(): LiveData<Pair<BoundTripInfo?, Boolean>> = selectedTrip

    fun getCallButtonsState(): LiveData<Pair<Boolean, Boolean>> = callButtonsState

    fun getMessageResult(): LiveData<Pair<Boolean, String?>> = eventMessageResult

    fun getBoundRideId(): LiveData<Long> = eventBoundRideId

    fun getTripRatingEvent(): LiveData<Pair<Long, Boolean>> = eventTripRating

    fun getCallToEvent(): LiveData<String?> = eventCallToTrip

    fun getCallUriResult(): LiveData<String?> = eventOpenUrl

    fun getToastResult(): LiveData<String?> = eventContactSendToast

    /**
     * Does nothing without a bound trip; otherwise it ends the trip call and republishes the id
     * through the sticky eventBoundRideId, while openTripRating uses the one-shot eventTripRating.
     */
    fun loadBoundTripForRating() {
        val tripId = selectedTrip.value?.first?.tripId ?: -1L
        if (tripId == -1L) return
        tripContactsInteractor.endCall(tripId)
        eventBoundRideId.value = tripId
    }

    fun openTripRating() {
        val tripId = selectedTrip.value?.first?.tripId ?: -1L
        if (tripId == -1L) return
        tripContactsInteractor.endCall(tripId)
        eventTripRating.value = tripId to false
    }

    /**
     * Polling restarts after the result is posted whether or not rating succeeded; a null response
     * posts (false, null).
     */
    fun rateTicket(rating: String) {
        cancelRefreshMessages()
        launch {
            val response = withContext(Dispatchers.IO) {
                ticketMessagesInteractor.rateTicket(ticket.value?.id, rating)
            }
            eventRatingResult.postValue(Pair(response?.success.orFalse(), response?.message))
            startRefreshMessages()
        }
    }

    fun sendMessage(message: String) {
        // Set on the caller's thread so the sending indicator appears before the request starts.
        sendingStatus.value = true
        cancelRefreshMessages()

        launch {
            val boundTripId = selectedTrip.value?.first?.tripId
            // A bound trip id of -1 is sent as null.
            val response = ticketMessagesInteractor.sendTicket(
                TicketRequest(
                    ticket.value?.id,
                    ticket.value?.typeId,
                    message,
                    boundTripId?.takeIf { it != -1L }
                )
            )

            // Any non-null response turns this into an existing ticket, even when success is
            // false. The returned id is copied into ticket, so the title switches to the number
            // form and polling loads messages by that id.
            if (response != null) {
                newTicket = false
                fromTrip = false
                response.ticketId?.let { ticketId ->
                    ticket.value?.copy(id = ticketId)?.let { ticket.value = it }
                }

                eventMessageResult.postValue(Pair(response.success, response.message))
                startRefreshMessages()
            } else {
                eventSendFailed.postValue(Unit)
                // A still-new ticket has no id to poll, so polling only resumes for existing
                // tickets.
                if (!newTicket) startRefreshMessages()
            }

            sendingStatus.postValue(false)
        }
    }

    fun requestClose() {
        eventRequestClose.value = Unit
    }

    fun callTo() {
        launch {
            val callMethod = callContactResponse?.methods?.firstOrNull() ?: return@launch
            val contact = callContactResponse?.contact ?: return@launch

            // The stored contact is used only once, so a second callTo does nothing until
            // applyContact stores another.
            callContactResponse = null

            val tripId = selectedTrip.value?.first?.tripId ?: -1L
            // Logged with trip id -1 when no trip is bound; the response message is posted as a
            // toast, and a non-blank number is posted Uri-encoded.
            val result = tripsInteractor.logContactCall(tripId, contact, callMethod.type.orEmpty())
            eventContactSendToast.postValue(result?.message)
            callMethod.number
                ?.takeIf { !it.isBlank() }
                ?.let { eventOpenUrl.postValue(Uri.encode(it)) }
        }
    }

    fun clearSelectedTrip() {
        selectedTrip.value = null to isRatingAllowed()
    }

    fun formatMessageTime(message: TicketMessage?): String? {
        if (message == null) return null
        // An offset of 0 counts as absent and leaves the shift at 0, e.g. timestamp 1000 s with
        // offset 500 gives 1,000,000 − 500 = 999,500 ms.
        val serverTimeOffset = authInteractor.getServerTimeOffset().takeIf { it != 0L }
        var timeShift = 0L
        if (serverTimeOffset != null) {
            timeShift = message.timestamp.orZero() * 1000 - serverTimeOffset
        }
        return DateFormatter.formatDate(
            message.date ?: "",
            timeShift,
            settingsInteractor.getSettings()?.timeFormat.asBoolean()
        )
    }

    /**
     * An id of -1 is ignored; a trip that cannot be converted leaves the current selection
     * unchanged.
     */
    fun loadBoundTrip(bindTripId: Long) {
        if (bindTripId != -1L) {
            launch(Dispatchers.IO) {
                val loadedTrip = toTripItem(tripsInteractor.getTrip(bindTripId))
                if (loadedTrip != null) {
                    selectedTrip.postValue(loadedTrip to isRatingAllowed())
                }
            }
        }
    }

    fun applyContact(contact: CallContactResponse, loadBoundTrip: Boolean) {
        val tripId = selectedTrip.value?.first?.tripId ?: -1L
        if (loadBoundTrip) {
            // Ends the call even when no trip is bound, passing -1.
            tripContactsInteractor.endCall(tripId)
        }
        // A contact with no methods is dropped and never stored.
        val callMethod = contact.methods.firstOrNull() ?: return
        callContactResponse = contact

        // A non-direct method only posts its message; a direct one calls callTo immediately with
        // the contact just stored.
        if (!callMethod.isDirect) {
            eventCallToTrip.value = callMethod.message
        } else {
            callTo()
        }
    }

    // ------------------------
    // Private
    // ------------------------
    private fun startRefreshMessages() {
        cancelRefreshMessages()
        // Reloads the messages every 10 seconds while the job is active
        refreshJob = launch(Dispatchers.IO) {
            // Each pass starts a message load and then waits 10,000 ms until the job is cancelled.
            while (isActive) {
                loadTicketMessages()
                delay(TimeUnit.SECONDS.toMillis(10))
            }
        }
    }

    private fun cancelRefreshMessages() {
        refreshJob?.cancel()
        refreshJob = null
    }

    /**
     * True only for tickets not opened from a trip while the user has at least one active trip.
     */
    private fun isRatingAllowed(): Boolean = !fromTrip && ratingAvailable

    private fun loadTicketMessages() {
        launch(Dispatchers.IO) {
            try {
                val messages = ArrayList<TicketMessage>()
                var response: TicketMessagesResponse? = null
                // Without authorization or a ticket id, the load produces empty messages and a
                // footer with every flag false.
                if (authInteractor.isAuthorized()) {
                    val ticketId = ticket.value?.id
                    if (ticketId != null) {
                        // Ticket is reposted only when its state differs, so observers and the
                        // title are not notified on every poll.
                        ticketsInteractor.getTickets()
                            ?.firstOrNull { it.id == ticketId }
                            ?.takeIf { ticket.value?.state != it.state }
                            ?.let { ticket.postValue(it) }

                        val loadedResponse = ticketMessagesInteractor.getTicketMessages(ticketId)
                        messages.addAll(loadedResponse?.messages.orEmpty())
                        response = loadedResponse
                    }
                }

                loadingStatus.postValue(false)

                // Footer text goes to exactly one place: to the messages state as the rating
                // prompt when canRating is true, otherwise to the footer.
                val canRating = response?.flags?.canRating.orFalse()
                val footerTitle = response?.footer?.title
                val footerText = if (canRating) null else response?.footer?.text
                val canComment = response?.flags?.canComment.orFalse()
                footerState.postValue(
                    TicketFooterData(
                        footerTitle,
                        footerText,
                        canComment,
                        isRatingAllowed(),
                        ticket.value?.isClosed.orFalse()
                    )
                )

                val ratingText = if (canRating) response?.footer?.text else null
                messagesState.postValue(TicketMessagesState(messages, canRating, ratingText))
            } catch (e: Exception) {
                // Any failure is only logged, and the screen is reset to an empty, non-interactive
                // state that still reflects whether the ticket is closed.
                handleCallError(e)
                loadingStatus.postValue(false)
                messagesState.postValue(TicketMessagesState(emptyList(), false, null))
                footerState.postValue(
                    TicketFooterData(null, null, false, false, ticket.value?.isClosed.orFalse())
                )
            }
        }
    }

    private fun toTripButtons(info: BoundTripInfo?): Pair<Boolean, Boolean> {
        if (info == null) return Pair(false, false)
        val hasCompany = info.getAllowChatToDriver().orFalse()
        val hasDriver = info.getAllowCallToDriver().orFalse()
        val isCompany = "6" == ticket.value?.typeId.toString()
        // Buttons appear only when the ticket's typeId string is "6" and at least one flag is
        // true, e.g. (chat true, call false) gives (true, false); any other type gives (false,
        // false).
        return if (isCompany && (hasCompany || hasDriver)) {
            Pair(hasCompany, hasDriver)
        } else {
            Pair(false, false)
        }
    }

    /**
     * Titles are passed through fromHtml. A Status builds its route text using the current user's
     * city id, or -1 when there is none. A ShortJointTrip joins its point addresses. Any other
     * type returns null.
     */
    private fun toTripItem(trip: Trip?): BoundTripInfo? =
        when (trip) {
            is Status -> {
                BoundTripInfo(
                    trip.id,
                    StringExtension.fromHtml(trip.title ?: ""),
                    TripUtils.getRouteText(authInteractor.getCurrentUser().city?.id ?: -1, trip.route),
                    trip.description,
                    trip.canCallCompany,
                    trip.canCallDriver
                )
            }
            is ShortJointTrip -> {
                BoundTripInfo(
                    trip.id,
                    StringExtension.fromHtml(trip.title ?: ""),
                    TripUtils.joinAddresses(trip.points?.map { it.address }),
                    trip.description,
                    trip.info?.canCallCompany,
                    trip.info?.canCallDriver
                )
            }
            else -> {
                null
            }
        }

    /**
     * Errors are only logged here; callers set the fallback UI state themselves.
     */
    private fun handleCallError(t: Throwable) {
        logException(t)
    }
}
