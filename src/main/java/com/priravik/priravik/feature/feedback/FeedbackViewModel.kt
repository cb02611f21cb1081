/*
 * Turns screen actions, deep-link intents and picture-cache callbacks into LiveData events that
 * the screen observes. Ticket lists come from a polling coroutine on the IO dispatcher, and
 * ticket-type lookups feed one shared create-ticket event, with type key "6" used by the
 * trip-contact methods. selectTrip stores contactTripId, which onContactSelected, unbindTrip,
 * onTicketMethodClick, openTicketType and callTo read later. onContactSelected stores
 * selectedContact, which callTo reads and clears. The view model registers with pictureCache when
 * created and unregisters in onCleared.
 */
package com.priravik.priravik.feature.feedback

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.account.storage.PictureCache
import app.account.storage.PictureType
import app.analytics.SimpleEventListener
import app.interactor.AuthRepository
import app.interactor.TicketsInteractor
import app.interactor.TripCallService
import app.interactor.TripsInteractor
import com.priravik.priravik.feature.core.CoroutineViewModel
import com.priravik.priravik.struct.KeyValue
import com.priravik.priravik.struct.Ticket
import com.priravik.priravik.struct.status.CallContactResponse
import ui.TextInputListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import ui.controls.SingleLiveEvent
import java.util.concurrent.TimeUnit

/**
 * tripId is this screen's own trip: it is the trip that ticket polling uses and the default trip
 * for new tickets, separate from contactTripId.
 */
class FeedbackViewModel(
    private val ticketsInteractor: TicketsInteractor,
    private val tripsInteractor: TripsInteractor,
    private val tripContactsInteractor: TripCallService,
    private val authInteractor: AuthRepository,
    private val feedbackAnalytics: SimpleEventListener,
    private val pictureCache: PictureCache,
    private val tripId: Long
) : CoroutineViewModel(),
    TextInputListener {

    /**
     * A SingleLiveEvent, unlike the other sources, so each refresh signal is delivered once rather
     * than replayed to new observers.
     */
    private val refreshEventSource = SingleLiveEvent<Unit>()
    val refreshEvent: LiveData<Unit> = refreshEventSource

    private val ticketsDataSource = MutableLiveData<List<Ticket>>()
    val ticketsData: LiveData<List<Ticket>> = ticketsDataSource

    private val openTypesEventSource = MutableLiveData<Unit>()
    val openTypesEvent: LiveData<Unit> = openTypesEventSource

    private val openTicketEventSource = MutableLiveData<Ticket?>()
    val openTicketEvent: LiveData<Ticket?> = openTicketEventSource

    private val createTicketEventSource = MutableLiveData<Pair<KeyValue, Long?>?>()
    val createTicketEvent: LiveData<Pair<KeyValue, Long?>?> = createTicketEventSource

    private val bindTripRequestSource = MutableLiveData<Pair<Long, Boolean>?>()
    val bindTripRequest: LiveData<Pair<Long, Boolean>?> = bindTripRequestSource

    private val openUrlRequestSource = MutableLiveData<String>()
    val openUrlRequest: LiveData<String> = openUrlRequestSource

    private val openTicketRequestSource = MutableLiveData<String>()
    val openTicketRequest: LiveData<String> = openTicketRequestSource

    private val unbindTripRequestSource = MutableLiveData<Long>()
    val unbindTripRequest: LiveData<Long> = unbindTripRequestSource

    private val showMessageSource = MutableLiveData<String>()
    val showMessage: LiveData<String> = showMessageSource

    private val sendPushSource = MutableLiveData<Unit?>()
    val sendPush: LiveData<Unit?> = sendPushSource

    private val pictureRequestSource = MutableLiveData<Pair<Bitmap?, Boolean>>()
    val pictureRequest: LiveData<Pair<Bitmap?, Boolean>> = pictureRequestSource

    private var ticketsQueryJob: Job? = null
    /**
     * Filled asynchronously in init and false until that coroutine finishes, so an early
     * onTicketTypeSelected for key "6" takes the create-ticket branch.
     */
    private var currentTrip: Boolean = false
    private var selectedContact: CallContactResponse? = null
    /**
     * Stays -1L until selectTrip receives a non-null trip, and readers use whatever value it holds
     * at the time.
     */
    private var contactTripId: Long = -1L

    init {
        pictureCache.addListener(this)
        launch {
            currentTrip = tripsInteractor.getActiveTrips().isNotEmpty()
        }
    }

    /**
     * Removes this view model from pictureCache's listeners, which init added.
     */
    override fun onCleared() {
        pictureCache.removeListener(this)
    }

    override fun onInputCleared() {
        loadPicture()
    }
    
    fun observeTickets() {
        // Cancels any running poll first, so only one loop posts tickets at a time.
        cancelTicketsJob()
        // Polls the tickets every 10 seconds while there are any
        ticketsQueryJob = launch(Dispatchers.IO) {
            while (isActive) {
                val tickets = ticketsInteractor.getTicketsForTrip(tripId)
                // Cancellation is cooperative: after cancelTicketsJob the loop still posts here
                // and then stops at the next isActive check.
                if (tickets == null) {
                    cancelTicketsJob()
                    ticketsDataSource.postValue(emptyList())
                    refreshEventSource.postValue(Unit)
                } else {
                    ticketsDataSource.postValue(tickets)
                    if (tickets.isEmpty()) {
                        cancelTicketsJob()
                    } else {
                        delay(TimeUnit.SECONDS.toMillis(10L))
                    }
                }
            }
        }
    }

    /**
     * A null trip opens type "6" for the screen's trip. A bound trip with an active call opens
     * type "6" for contactTripId. Otherwise the screen is asked to bind the trip.
     */
    fun selectTrip(boundTripId: Long?) {
        if (boundTripId == null) {
            openTicketType(typeId = "6", useBoundTrip = false, tripId = null)
        } else {
            contactTripId = boundTripId
            if (tripContactsInteractor.hasActiveCall(boundTripId)) {
                openTicketType(typeId = "6", useBoundTrip = true, tripId = null)
            } else {
                // The flag is true when the screen's own trip has no active call, e.g. Pair(42,
                // true) when tripId has none.
                bindTripRequestSource.value = Pair(boundTripId, !tripContactsInteractor.hasActiveCall(tripId))
            }
        }
    }

    /**
     * Contacts are reset before the method check, so a contact without methods still clears the
     * list but is not stored.
     */
    fun onContactSelected(contact: CallContactResponse, selected: Boolean) {
        if (selected) {
            tripContactsInteractor.resetContacts(tripId = contactTripId)
        }
        val phone = contact.methods.firstOrNull() ?: return
        selectedContact = contact
        if (!phone.isDirect) {
            openUrlRequestSource.value = phone.uri
        } else {
            callTo()
        }
    }

    fun unbindTrip() {
        tripContactsInteractor.resetContacts(tripId = contactTripId)
        unbindTripRequestSource.value = contactTripId
    }

    /**
     * Posts nothing if the types are null or have no key "6". The trip sent is contactTripId,
     * which can still be -1L.
     */
    fun onTicketMethodClick() {
        launch(Dispatchers.IO) {
            ticketsInteractor.getTicketTypes()
                ?.firstOrNull { it.key == "6" }
                ?.let { keyValue ->
                    createTicketEventSource.postValue(Pair(keyValue, contactTripId))
                }
        }
    }

    fun onTicketTypeSelected(type: KeyValue) {
        launch(Dispatchers.IO) {
            if (type.key == "6" && currentTrip) {
                sendPushSource.postValue(Unit)
            } else {
                // A null key is logged as an empty string.
                feedbackAnalytics.onMessage(type.key ?: "")
                createTicketEventSource.postValue(Pair(type, tripId))
            }
        }
    }

    /**
     * A missing id only asks for a refresh. An id that matches no ticket posts null.
     */
    fun openTicket(ticketId: Long?) {
        if (ticketId == null) {
            refreshEventSource.postValue(Unit)
        } else {
            launch(Dispatchers.IO) {
                val tickets = ticketsInteractor.getTickets()
                openTicketEventSource.postValue(tickets?.find { it.id == ticketId })
            }
        }
    }

    fun openTicketType(typeId: String, useBoundTrip: Boolean, tripId: Long?) {
        launch(Dispatchers.IO) {
            // useBoundTrip takes precedence over an explicit tripId. With false and null it falls
            // back to the screen's trip.
            val feedbackTripId = when {
                useBoundTrip -> contactTripId
                tripId != null -> tripId
                else -> this@FeedbackViewModel.tripId
            }
            val types = ticketsInteractor.getTicketTypes()
            val type = types?.firstOrNull { it.key == typeId }
            // An unknown type is still posted as KeyValue(typeId, null), so the screen always gets
            // a create event.
            if (type == null) {
                createTicketEventSource.postValue(Pair(KeyValue(typeId, null), feedbackTripId))
            } else {
                createTicketEventSource.postValue(Pair(type, feedbackTripId))
            }
        }
    }

    /**
     * createticket wins over id. A missing or blank id opens the type list, and a non-numeric id
     * reaches openTicket as null, which triggers a refresh.
     */
    fun handleIntent(intent: Intent?) {
        if (!authInteractor.isLoggedIn()) return
        intent?.data?.let { uri ->
            val typeId = uri.getQueryParameter("createticket")
            val tripId = uri.getQueryParameter("order")?.toLongOrNull()
            val ticketId = uri.getQueryParameter("id")

            when {
                typeId != null ->
                    openTicketType(typeId, false, tripId)
                ticketId.isNullOrBlank() ->
                    addTicket()
                else ->
                    openTicket(ticketId.toLongOrNull())
            }
        }
        // Clearing the data makes a repeat call with the same Intent do nothing. A logged-out user
        // returns early, so the data is kept.
        intent?.data = null
    }

    fun cancelTicketsJob() {
        ticketsQueryJob?.cancel()
        ticketsQueryJob = null
    }

    /**
     * The url is null when getCountries returns null or the picture is blank. postValue lets this
     * run on any thread.
     */
    fun loadPicture() {
        val autoincome = authInteractor.getCountries()
        val url = autoincome
            ?.picture
            ?.takeIf { it.isNotBlank() }
        pictureRequestSource.postValue(pictureCache.getPicture(url, PictureType.PRIMARY) to authInteractor.isLoggedIn())
    }

    fun addTicket() {
        launch(Dispatchers.IO) {
            val ticketTypes = ticketsInteractor.getTicketTypes()
            // The types themselves are not posted: only a signal is sent, and only when the list
            // is non-empty.
            if (!ticketTypes.isNullOrEmpty()) {
                openTypesEventSource.postValue(Unit)
            }
        }
    }

    /**
     * selectedContact is cleared only after contact, first method and id are all present, so a
     * contact without an id stays selected.
     */
    fun callTo() {
        launch {
            val contact = selectedContact ?: return@launch
            val phone = contact.methods?.firstOrNull() ?: return@launch
            val phoneNumber = contact.id ?: return@launch
            selectedContact = null
            // contact.id is what gets logged as the number. A non-blank server message is shown
            // before the dialable number is posted.
            val message = tripsInteractor.logContactCall(contactTripId, phoneNumber, phone.type.orEmpty())
            message?.message?.takeIf { it.isNotBlank() }?.let {
                showMessageSource.postValue(it)
            }
            val number = phone.number
            if (!number.isNullOrBlank()) {
                // The number is URI-encoded so characters such as '+' or '#' survive being placed
                // into a URI.
                openTicketRequestSource.postValue(Uri.encode(number))
            }
        }
    }
    
}
