package com.priravik.priravik.feature.trip

import android.content.Context
import android.content.Intent
import android.location.Location
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.interactor.AuctionInteractor
import app.interactor.AuctionListener
import app.interactor.ChatInteractor
import app.interactor.TicketsInteractor
import app.interactor.TripCancelService
import app.interactor.TripsInteractor
import app.interactor.TripsListener
import app.model.CalculateParams
import app.model.Trip
import app.speedup.SpeedUpMode
import cache.MemoryCache
import com.priravik.priravik.api.PriravikApi
import com.priravik.priravik.api.WebSocketService
import com.priravik.priravik.feature.core.CoroutineViewModel
import com.priravik.priravik.struct.CancelTripPenaltyInfo
import com.priravik.priravik.struct.DeliveryInfo
import com.priravik.priravik.struct.KeyValue
import com.priravik.priravik.struct.Option
import com.priravik.priravik.struct.PriceDetails
import com.priravik.priravik.struct.RoutePointResponse
import com.priravik.priravik.struct.SpeedUpResponse
import com.priravik.priravik.struct.SuccessDoubleMessageResponse
import com.priravik.priravik.struct.SuccessMessageResponse
import com.priravik.priravik.struct.Tariff
import com.priravik.priravik.struct.Ticket
import com.priravik.priravik.struct.TrackOrder
import com.priravik.priravik.struct.auction.AuctionOffer
import com.priravik.priravik.struct.status.Pay2Driver
import com.priravik.priravik.struct.status.ServicesDialog
import com.priravik.priravik.struct.status.Status
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import pricepanel.PriceDetailsDialog
import ui.controls.SingleLiveEvent

/**
 * The live trip screen's state: the trip (a Status) and its track, kept current from the trips
 * store and the auction offers, and every action the screen runs on it. One-shot events go out
 * as SingleLiveEvent, state as MutableLiveData.
 */
class TripViewModel(
    private val tripsInteractor: TripsInteractor,
    private val auctionInteractor: AuctionInteractor,
    private val chatInteractor: ChatInteractor,
    private val ticketsInteractor: TicketsInteractor,
    private val tripCancelService: TripCancelService,
    private val api: PriravikApi,
    private val webSocketService: WebSocketService?,
    private val memoryCache: MemoryCache
) : CoroutineViewModel(), TripsListener, AuctionListener {

    /** What the delivery panel shows. */
    class DeliveryState(val status: String?, val title: String?, val text: String?, val icon: String?, val action: String?)

    /** The delivery options dialog: the options, the selected one, and whether it can be changed. */
    class DeliveryOptions(val title: String?, val text: String?, val options: List<Option>?, val selected: Option?, val enabled: Boolean)

    /** The trip's pay-to-driver state, read by the bottom sheet. */
    inner class TripState {
        fun getPay2Driver(): Pay2Driver? = trip.pay2Driver
    }

    @get:JvmName("tripValue")
    var trip: Status = Status()
        private set
    private var trackOrder: TrackOrder? = null
    private var initJob: Job? = null
    /** Where the car was when the screen went away; it comes back there on return. */
    private var lastDriverPosition: Location? = null
    private val tripState = TripState()
    private val shownPanels = mutableSetOf<String>()
    private var destinationDeclined = false
    private var speedUp: SpeedUpResponse? = null
    /** The route's addresses as last handed to the screen; none before the first. */
    private var shownRoute: List<String?>? = null

    val tariff: Tariff? get() = memoryCache["Tariff_${trip.tariffIds?.firstOrNull()}"] as? Tariff
    /** The trip's speed-up (auction) service, if it offers one. */
    val servicesDialog: ServicesDialog? get() = trip.servicesDialogs()?.find { it.key() == "SPEED_UP_SEARCH" }

    private val loading = MutableLiveData<Boolean>()
    private val feedbackLoading = MutableLiveData<Boolean>()
    private val cancelLoading = MutableLiveData<Boolean>()
    private val closeScreen = SingleLiveEvent<Unit>()
    private val message = SingleLiveEvent<String>()
    private val trackOrderData = MutableLiveData<TrackOrder?>()
    private val driverNotFound = SingleLiveEvent<Boolean>()

    /** The rider cancelled here, so the end of the search is no "no driver found". */
    private var cancelledByRider = false
    private val editTrip = SingleLiveEvent<Triple<Long, String?, Boolean>>()
    private val ticketTypes = SingleLiveEvent<List<KeyValue>>()
    private val openTicket = SingleLiveEvent<Ticket>()
    private val newTicket = SingleLiveEvent<Pair<Long, KeyValue>>()
    private val deliveryState = MutableLiveData<DeliveryState>()
    private val returnResult = SingleLiveEvent<Boolean>()
    private val cancelReasons = SingleLiveEvent<CancelTripPenaltyInfo?>()
    private val additionalServices = SingleLiveEvent<Unit>()
    private val feedback = SingleLiveEvent<Long>()
    private val error = SingleLiveEvent<String?>()
    private val snackbar = SingleLiveEvent<Pair<String?, Int>>()
    private val savingReview = SingleLiveEvent<Unit>()
    private val zoomChanged = SingleLiveEvent<Unit>()
    private val tripRefresh = SingleLiveEvent<Boolean>()
    private val auctionOffers = MutableLiveData<List<AuctionOffer>>()
    private val doubleMessage = SingleLiveEvent<Pair<SuccessDoubleMessageResponse?, Boolean>>()
    private val priceDetails = SingleLiveEvent<PriceDetails?>()
    private val viewPhoto = SingleLiveEvent<Pair<String?, String?>>()
    private val trackOrderUpdates = MutableLiveData<TrackOrder?>()
    private val forwardMessage = SingleLiveEvent<String?>()
    private val actionError = SingleLiveEvent<String?>()
    private val callMethods = SingleLiveEvent<Triple<Long, Boolean, Boolean>>()
    private val openAuction = SingleLiveEvent<Unit>()
    private val buttonsState = MutableLiveData<Pair<Boolean, Boolean>>()
    private val snackbarMessage = SingleLiveEvent<Pair<Long, String?>>()
    private val deliveryOptions = SingleLiveEvent<DeliveryOptions>()
    private val actionDialog = SingleLiveEvent<Triple<Boolean, String?, String?>>()
    private val destinationDialog = MutableLiveData<Boolean>()
    private val tripNote = MutableLiveData<String>()
    private val reviewTrip = SingleLiveEvent<Pair<Long, Boolean>>()
    private val analyticsEvent = SingleLiveEvent<Triple<String, String?, Any?>>()
    private val startTracking = SingleLiveEvent<Unit>()
    private val driverLocation = MutableLiveData<TrackOrder>()
    /** The trip as it changes (status panels, buttons): the screen's applyStatus/updateStatus feed. */
    private val status = MutableLiveData<Status>()

    fun loading(): LiveData<Boolean> = loading
    fun feedbackLoading(): LiveData<Boolean> = feedbackLoading
    fun cancelLoading(): LiveData<Boolean> = cancelLoading
    fun closeScreen(): LiveData<Unit> = closeScreen
    fun message(): LiveData<String> = message
    fun trackOrder(): LiveData<TrackOrder?> = trackOrderData
    fun driverNotFound(): LiveData<Boolean> = driverNotFound
    fun editTrip(): LiveData<Triple<Long, String?, Boolean>> = editTrip
    fun ticketTypes(): LiveData<List<KeyValue>> = ticketTypes
    fun openTicket(): LiveData<Ticket> = openTicket
    fun newTicket(): LiveData<Pair<Long, KeyValue>> = newTicket
    fun deliveryState(): LiveData<DeliveryState> = deliveryState
    fun returnResult(): LiveData<Boolean> = returnResult
    fun cancelReasons(): LiveData<CancelTripPenaltyInfo?> = cancelReasons
    fun additionalServices(): LiveData<Unit> = additionalServices
    fun feedback(): LiveData<Long> = feedback
    fun error(): LiveData<String?> = error
    fun snackbar(): LiveData<Pair<String?, Int>> = snackbar
    fun savingReview(): LiveData<Unit> = savingReview
    fun zoomChanged(): LiveData<Unit> = zoomChanged
    fun tripRefresh(): LiveData<Boolean> = tripRefresh
    fun auctionOffers(): LiveData<List<AuctionOffer>> = auctionOffers
    fun doubleMessage(): LiveData<Pair<SuccessDoubleMessageResponse?, Boolean>> = doubleMessage
    fun priceDetails(): LiveData<PriceDetails?> = priceDetails
    fun viewPhoto(): LiveData<Pair<String?, String?>> = viewPhoto
    fun trackOrderUpdates(): LiveData<TrackOrder?> = trackOrderUpdates
    fun forwardMessage(): LiveData<String?> = forwardMessage
    fun actionError(): LiveData<String?> = actionError
    fun callMethods(): LiveData<Triple<Long, Boolean, Boolean>> = callMethods
    fun openAuction(): LiveData<Unit> = openAuction
    fun buttonsState(): LiveData<Pair<Boolean, Boolean>> = buttonsState
    fun snackbarMessage(): LiveData<Pair<Long, String?>> = snackbarMessage
    fun deliveryOptions(): LiveData<DeliveryOptions> = deliveryOptions
    fun actionDialog(): LiveData<Triple<Boolean, String?, String?>> = actionDialog
    fun destinationDialog(): LiveData<Boolean> = destinationDialog
    fun tripNote(): LiveData<String> = tripNote
    fun reviewTrip(): LiveData<Pair<Long, Boolean>> = reviewTrip
    fun analyticsEvent(): LiveData<Triple<String, String?, Any?>> = analyticsEvent
    fun startTracking(): LiveData<Unit> = startTracking
    fun getDriverLocation(): LiveData<TrackOrder> = driverLocation
    fun status(): LiveData<Status> = status

    fun getTrip(): Status = trip
    fun getTrackOrder(): TrackOrder? = trackOrder
    fun getTripState(): TripState = tripState
    fun getInitJob(): Job? = initJob
    fun getSpeedUpCost(): Double = speedUp?.automatic?.price ?: 0.0
    /** How many track points the car marker keeps (the track's length, at least 10). */
    fun getMaxPointsCount(): Int = maxOf(10, trackOrder?.points()?.size ?: 0)

    // Trip and track

    /** Loads the trip named by the intent's "ride_id"; the screen closes when there is none. */
    fun loadTrip(intent: Intent): Job? {
        val tripId = intent.getLongExtra("ride_id", -1L)
        if (tripId == -1L) {
            closeScreen.value = Unit
            return null
        }
        loading.value = true
        return launch {
            val found = (tripsInteractor.findTrip(tripId) ?: tripsInteractor.getTrip(tripId, true)) as? Status
            loading.value = false
            if (found == null) {
                message.value = "Trip not found"
                closeScreen.value = Unit
                return@launch
            }
            publish(found)
            registerAll()
            onChanged()
            loadTrackOrder()
            if (found.isActive) startTracking.value = Unit
        }.also { initJob = it }
    }

    private fun publish(found: Status) {
        trip = found
        status.value = found
        buttonsState.value = Pair(found.isDriverAssigned, found.isActive && found.callEnabled != false)
        found.comment?.let { tripNote.value = it }
        // a delivery: its panel from the sender's (header) and courier's (details) notes, and once its options
        found.deliveryInfo?.let { info ->
            deliveryState.value = DeliveryState(found.statusText, found.header, found.details ?: info.note(), null, null)
            val options = found.options.orEmpty()
            if (options.isNotEmpty() && "DeliveryOptions" !in shownPanels) {
                shownPanels.add("DeliveryOptions")
                deliveryOptions.value = DeliveryOptions(found.header, info.description, options,
                    options.firstOrNull { it.isSelected }, found.allowedChanges?.canChangeOptions == true)
            }
        }
    }

    override fun onTripsLoaded(trips: List<Trip>) {
        val found = trips.find { it.getId() == trip.id } as? Status ?: return
        launch {
            val wasSearching = trip.isSearching
            publish(found)
            // Searching ended with no car: the screen asks whether to go on looking.
            if (wasSearching && found.isCanceled && !cancelledByRider) driverNotFound.value = true
            loadTrackOrder()
        }
    }

    /** The auction's offers for this trip changed. */
    override fun onChanged() {
        val offers = auctionInteractor.getAuctionOffers().filter { it.tripId == trip.id }
        auctionOffers.postValue(offers)
    }

    fun loadTrackOrder() {
        if (!trip.isActive) return
        launch {
            val details = tripsInteractor.getTripDetails(trip.id) ?: return@launch
            val first = trackOrder == null
            trackOrder = details
            if (first) trackOrderData.value = details else trackOrderUpdates.value = details
            driverLocation.value = details
        }
    }

    /** Reloads the trip from the server, then hands the route to the screen. */
    fun refreshRoute(force: Boolean, onLoaded: (Boolean, List<RoutePointResponse>?, Any?) -> Unit) {
        launch {
            val fresh = (if (force) tripsInteractor.getTrip(trip.id, true) else tripsInteractor.findTrip(trip.id)) as? Status
            fresh?.let { publish(it) }
            // the first route the screen gets is new to it
            val route = trip.getRoutePoints()?.map { it.address }
            onLoaded(route != shownRoute, trip.getRoutePoints(), null)
            shownRoute = route
        }
    }

    fun onRouteLoaded() {
        tripRefresh.value = trip.isActive
    }

    fun saveDriverLocation(position: Location?) {
        lastDriverPosition = position
    }

    fun getSavedDriverLocation(): Location? = lastDriverPosition

    /** Follows the trip's updates and its auction offers: on loading, and again each time the screen comes back. */
    fun registerAll() {
        tripsInteractor.addTripsUpdatesObserver(this, false)
        auctionInteractor.addListener(this)
    }

    fun unregisterAll() {
        tripsInteractor.removeTripsUpdatesObserver(this)
        auctionInteractor.removeListener(this)
    }

    override fun onCleared() {
        unregisterAll()
        super.onCleared()
    }

    // Panels

    /** Panels shown once per trip (review, destination, black list...). */
    fun addShownPanel(panel: String) {
        shownPanels.add(panel)
    }

    fun isPanelShown(panel: String): Boolean = panel in shownPanels

    /** Offers the destination panel while an active trip has no destination and it wasn't declined. */
    fun updateStatusPanels(context: Context) {
        val noDestination = (trip.getRoutePoints()?.size ?: 0) < 2
        destinationDialog.value = trip.isActive && noDestination && !destinationDeclined && "DestAddressPanel" !in shownPanels
    }

    fun declineDestination() {
        destinationDeclined = true
        destinationDialog.value = false
    }

    /** True once per key (e.g. "<id>wait_driver_offer") for the life of the app. */
    fun canShowDialog(key: String): Boolean {
        val shown = memoryCache["ShownDialogs"] as? MutableSet<String> ?: mutableSetOf<String>().also { memoryCache.put("ShownDialogs", it) }
        return shown.add(key)
    }

    fun BSDialogShown(shown: Boolean) {
        if (!shown) zoomChanged.value = Unit
    }

    fun onDialogDismissed() {
        zoomChanged.value = Unit
    }

    fun onWaitingMessageClick(text: String?) {
        if (!text.isNullOrBlank()) forwardMessage.value = text
    }

    /** The sender's (first point) or recipient's contact of a delivery. */
    fun getContactInfo(first: Boolean): String? {
        val info = trip.deliveryInfo ?: return null
        val parts = if (first) listOf(info.senderName, info.senderPhone) else listOf(info.recipientName, info.recipientPhone)
        return parts.filterNot { it.isNullOrBlank() }.joinToString(", ").takeIf { it.isNotEmpty() }
    }

    // Cancel

    fun cancelTrip(position: Int) {
        requestCancelInfo()
    }

    /** Asks the server what cancelling costs: a penalty opens the penalty screen, none the reasons. */
    fun requestCancelInfo() {
        cancelLoading.value = true
        launch {
            val info = runCatching { tripCancelService.getCancelPenaltyInfo(trip.id, null) }.getOrNull()
            cancelLoading.value = false
            cancelReasons.value = info?.takeIf { !it.buttons.isNullOrEmpty() }
        }
    }

    /** Cancels with the chosen reason (null: after the penalty was confirmed). */
    fun cancelTrip(reason: KeyValue?) {
        cancelledByRider = true
        cancelLoading.value = true
        launch {
            val response = runCatching { tripsInteractor.changeTripStatus(trip.id, Status.CLOSED_CANCEL, reason) }.getOrNull()
            cancelLoading.value = false
            if (response?.success == true) {
                (tripsInteractor.findTrip(trip.id) as? Status)?.let { publish(it) }
                response.message?.let { message.value = it }
            } else {
                cancelledByRider = false
                error.value = response?.message
            }
        }
    }

    // Edit, services, speed-up

    fun editTrip(category: String?, payment: Boolean) {
        editTrip.value = Triple(trip.id, category, payment)
    }

    /** Opens the edit screen when the trip allows that change, else says why not. */
    fun editTripIfAllowed(category: String?, payment: Boolean) {
        val changes = trip.allowedChanges
        val allowed = if (payment) changes?.canChangePayment == true else changes?.canChangeTariff == true
        if (allowed) editTrip(category, payment) else message.value = "This trip can't be changed now"
    }

    fun isServiceActive(dialog: ServicesDialog?): Boolean {
        val selected = trip.options?.map { it.id }.orEmpty()
        return dialog?.options?.any { it.id in selected } == true
    }

    /**
     * The speed-up chip opens the auction; a service with no options of its own asks for the services screen;
     * any other service shows its dialog (false).
     */
    fun handleServiceButtonClick(dialog: ServicesDialog, context: Context): Boolean {
        if (dialog.key() != "SPEED_UP_SEARCH") {
            if (!dialog.options.isNullOrEmpty()) return false
            additionalServices.value = Unit
            return true
        }
        openAuction.value = Unit
        return true
    }

    fun setServices(options: List<Option>) {
        feedbackLoading.value = true
        launch {
            val response = runCatching { tripsInteractor.setServices(trip.id, options) }.getOrNull()
            feedbackLoading.value = false
            if (response?.success == true) {
                (tripsInteractor.getTrip(trip.id, true) as? Status)?.let { publish(it) }
            } else {
                actionError.value = response?.message
            }
        }
    }

    fun setMeetPoint(index: Int, meetPoint: String) {
        val point = trip.getRoutePoints()?.getOrNull(index) ?: return
        point.comment = meetPoint
        analyticsEvent.value = Triple("MeetPointSet", meetPoint, index)
        // the server's trip takes the point with its meet point
        launch { runCatching { tripsInteractor.updateTrip(trip.id, trip.state) } }
    }

    /** The price panel: the server's price details for the trip as it is. */
    fun calculateTrip() {
        launch {
            priceDetails.value = runCatching { api.getPriceDetails(trip.id, trip.state) }.getOrNull()
        }
    }

    /** The speed-up choices the server offers for this trip (null: none). */
    suspend fun speedUpSearchDataset(): SpeedUpResponse? =
        runCatching { api.speedUpTrip(trip.id) }.getOrNull()?.also { speedUp = it }

    /** Raises the price: the automatic step, or the price chosen by hand. */
    suspend fun speedUpSearchConfirm(mode: SpeedUpMode, price: Double?) {
        val base = speedUp?.basePrice ?: 0.0
        val newPrice = when (mode) {
            SpeedUpMode.Automatic -> base + (speedUp?.automatic?.price ?: 0.0)
            SpeedUpMode.Manually -> price ?: return
        }
        val response = setPrice(newPrice)
        if (response?.success != true) actionError.value = response?.message
    }

    /** The price the rider picked on the price sheet goes to the server's trip; a refusal goes back to the callback. */
    fun copyPrice(price: String, callback: PriceDetailsDialog.PriceDialogCallback) {
        val value = price.toDoubleOrNull() ?: return
        launch {
            val response = setPrice(value)
            if (response?.success != true) response?.message?.let(callback::onError)
        }
    }

    /** The server's trip takes the new price: the trip as it is now, and the server's answer, show. */
    private suspend fun setPrice(newPrice: Double): SuccessMessageResponse? {
        val response = runCatching { tripsInteractor.setTripPrice(trip.id, newPrice) }.getOrNull()
        if (response?.success == true) {
            (tripsInteractor.findTrip(trip.id) as? Status)?.let { publish(it) }
            snackbarMessage.value = Pair(trip.id, response.message)
        }
        return response
    }

    fun addWaitTime() {
        launch {
            val response = runCatching { api.updateTripValue(trip.id, "waitTime", 5) }.getOrNull()
            if (response?.success != true) actionError.value = response?.message
        }
    }

    // Auction offers

    fun selectOffer(offerId: String) {
        analyticsEvent.value = Triple("AuctionOfferSelected", offerId, trip.id)
    }

    fun acceptOffer(offerId: String) {
        loading.value = true
        launch {
            val response = runCatching { auctionInteractor.acceptOffer(trip.id, offerId) }.getOrNull()
            loading.value = false
            if (response?.success == true) {
                auctionInteractor.removeOffer(offerId)
                (tripsInteractor.getTrip(trip.id, true) as? Status)?.let { publish(it) }
            } else {
                error.value = response?.message
            }
        }
    }

    fun declineOffer(offerId: String) {
        launch {
            val response = runCatching { auctionInteractor.declineOffer(trip.id, offerId) }.getOrNull()
            if (response?.success == true) auctionInteractor.removeOffer(offerId) else error.value = response?.message
        }
    }

    // Calls, chat, tickets

    /** Opens the call chooser: the driver, SOS or the company (feedback). */
    fun postRoutePoints(openCallDriverDialog: Boolean, showSnackBar: Boolean) {
        callMethods.value = Triple(trip.id, openCallDriverDialog, showSnackBar)
    }

    /** A call made through the server (it connects both sides); the answer's message is shown, its link (e.g. tel:) opened from it. */
    fun callTo(contact: String?, method: String?) {
        launch {
            val answer = runCatching { chatInteractor.callTo(trip.id, contact ?: "driver", method ?: "") }.getOrNull()
            when {
                answer == null -> actionError.value = null
                answer.isBlank() -> actionDialog.value = Triple(false, null, null)
                else -> actionDialog.value = Triple(true, answer, Regex("(tel:|https?://)\\S+").find(answer)?.value)
            }
        }
    }

    fun onCallMethodUsed(contact: String, method: String?) {
        launch { runCatching { tripsInteractor.logContactCall(trip.id, contact, method ?: "") } }
    }

    fun closeCallOptions() {
        feedbackLoading.value = false
    }

    fun openPayComment() {
        trip.pay2Driver?.text?.let { forwardMessage.value = it }
    }

    fun openDriverPhoto() {
        viewPhoto.value = Pair(trip.driverPhoto?.getUrl(), trip.driverName)
    }

    /** Completing the trip opens its support ticket, or a new one when it has none. */
    fun createTicketOrOpenExists() {
        feedbackLoading.value = true
        launch {
            val tickets = runCatching { ticketsInteractor.getTicketsForTrip(trip.id) }.getOrNull().orEmpty()
            val open = tickets.firstOrNull { it.state != "closed" }
            if (open != null) {
                feedbackLoading.value = false
                openTicket.value = open
                return@launch
            }
            val types = runCatching { ticketsInteractor.getTicketTypes() }.getOrNull().orEmpty()
            feedbackLoading.value = false
            if (types.isEmpty()) feedback.value = trip.id else ticketTypes.value = types
        }
    }

    fun onTicketTypeSelected(type: KeyValue) {
        newTicket.value = Pair(trip.id, type)
    }

    fun addEcho(author: String, text: String, time: Long) {
        launch {
            val response = runCatching { chatInteractor.sendMessage(trip.id, text) }.getOrNull()
            if (response?.success != true) error.value = response?.message
        }
    }

    // Review, repeat, favourite, receipt

    /** Opens the review of this trip, liked or not, once the server says the trip can be reviewed. */
    fun reviewTrip(like: Boolean) {
        savingReview.value = Unit
        launch {
            val reviewable = runCatching { tripsInteractor.hasTripReview(trip.id) }.getOrDefault(false)
            feedbackLoading.value = false
            if (reviewable) reviewTrip.value = Pair(trip.id, like) else message.value = "This trip can't be reviewed"
        }
    }

    /** Back to the order form with this trip (repeat: the same route, else the way back). */
    fun sendTripStatus(repeat: Boolean) {
        returnResult.value = repeat
    }

    fun prepareFavorite() {
        analyticsEvent.value = Triple("FavoriteOpened", null, trip.id)
    }

    /** Saves this trip as a favourite under the title, with the options and delivery chosen. */
    fun createFavorite(title: String, options: List<Option>?, deliveryInfo: DeliveryInfo?) {
        launch {
            val params = trip.state.params.orEmpty() + listOfNotNull(
                "title" to title, options?.let { "options" to it }, deliveryInfo?.let { "deliveryInfo" to it }
            )
            val response = runCatching { api.addFavorite(CalculateParams(params - "id")) }.getOrNull()
            snackbar.value = Pair(response?.message, 0)
            if (response?.success != true) error.value = response?.message
        }
    }

    fun removeFavoriteOrderSnackbar() {
        snackbar.value = Pair(null, 0)
    }

    fun sendReceipt(email: String) {
        launch {
            val response = runCatching { tripsInteractor.sendTripReceipt(trip.id, email) }.getOrNull()
            doubleMessage.value = Pair(response, true)
        }
    }

    // Order intents (the edit screen's result)

    /** The trip's own page (e.g. to go on searching), when the server gave one. */
    fun createTripIntent(context: Context): Intent? =
        trip.url?.takeIf { it.isNotBlank() }?.let { Intent(Intent.ACTION_VIEW, Uri.parse(it)) }

    fun onTripIntentResult(ok: Boolean) {
        if (ok) refreshRoute(true) { _, _, _ -> }
    }

    fun onAddressSelected(address: RoutePointResponse?) {
        address ?: return
        destinationDialog.value = false
        editTrip.value = Triple(trip.id, null, false)
    }
}
