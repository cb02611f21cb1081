/*
 * Drives a screen for one joint trip held in tripInfo and carries out that screen's actions on it.
 * navigate fills tripInfo in one of two ways: from a parcelable intent extra, or for a deep link
 * by fetching it on the IO dispatcher. It then shows either the content or a not-found state, and
 * startTripUpdates re-fetches the trip every ten seconds while the view stays active. Most getters
 * read tripInfo on demand and fall back to empty, zero or false when it or a nested field is null.
 * Booking, leaving, saving profile fields and feedback run in launchWithView blocks that call
 * interactors and report results through the view.
 */
package com.priravik.priravik.feature.joint_trip

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.location.Location
import android.os.Bundle
import android.text.SpannableString
import com.priravik.base.R
import com.priravik.priravik.feature.core.Presenter
import com.priravik.priravik.feature.feedback.FeedBackActivity
import com.priravik.priravik.feature.ticket.TicketActivity
import com.priravik.priravik.struct.FormField
import com.priravik.priravik.struct.JointTripInfo
import com.priravik.priravik.struct.JointTripPoint
import com.priravik.priravik.struct.KeyValue
import com.priravik.priravik.struct.RequiredProfileField
import com.priravik.priravik.struct.status.Plate
import com.priravik.tools.StringExtension
import app.account.storage.PictureCache
import app.account.storage.PictureType
import oc.LocationUtils as GeoUtils
import app.interactor.ProfileSource
import app.interactor.ScreenNavigator
import app.interactor.TicketsInteractor
import app.interactor.TripCallService
import app.interactor.TripInteractor
import app.interactor.TripsInteractor
import app.interactor.TypeRepository
import ui.TextInputListener
import ui.UiHelper
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Passes itself to pictureCache.addListener when a picture is not cached yet, and destroy removes
 * that registration, so onInputCleared acts as the redraw hook for pictures.
 */
class JointTripInfoPresenterImpl(
    private val context: Context,
    private val pictureCache: PictureCache,
    private val onboardingInteractor: TypeRepository,
    private val tripsInteractor: TripsInteractor,
    private val jointTripInteractor: TripInteractor,
    private val profileInteractor: ProfileSource,
    private val navigateInteractor: ScreenNavigator,
    private val tripContactsInteractor: TripCallService,
    private val ticketsInteractor: TicketsInteractor
) : Presenter<JointTripFormView>(), JointTripView, TextInputListener {

    @Volatile
    private var tripInfo: JointTripInfo? = null
    /**
     * Only one polling job is kept, because startTripUpdates cancels the previous one before
     * launching.
     */
    @Volatile
    private var updateJob: Job? = null

    /**
     * Shows the SHARED_DETAILS onboarding only for a bookable trip and only while the repository
     * reports it as not yet shown; navigate calls this after showing content.
     */
    private fun tryToShowOnboarding() {
        launchWithView(scope) { val view = this
            if (tripInfo?.canBook == true){
                if (!onboardingInteractor.wasShown("SHARED_DETAILS")){
                    view.showOnboarding("SHARED_DETAILS")
                }
            }
        }
    }

    /**
     * A null result from the interactor leaves the old tripInfo in place and skips the redraw, so
     * a failed fetch keeps the stale trip on screen rather than clearing it.
     */
    private suspend fun updateJointTripInfo() {
        jointTripInteractor.getJointTripInfo(tripInfo?.id)?.let {
            tripInfo = it
            withView(scope) { val view = this
                if (view.isActive()) {
                    view.update()
                }
            }
        }
    }

    override fun startTripUpdates(immediately: Boolean) {
        // Cancelling first keeps a single loop even when this is called repeatedly, including from
        // the exception handler below.
        stopTripUpdates()
        // polling is restarted after a failure
        val exceptionHandler = CoroutineExceptionHandler { _, _ -> startTripUpdates() }
        updateJob = scope.launch(Dispatchers.IO + exceptionHandler) {
            // Set from inside withView, so the loop ends after the pass in which the view stops
            // reporting isActive.
            val keepUpdating = AtomicBoolean(true)
            // With immediately=true the fetches run at 0 s, 10 s, 20 s and so on; with false, the
            // first fetch waits 10 s.
            var skipDelay = immediately
            while (keepUpdating.get()) {
                if (skipDelay) {
                    skipDelay = false
                } else {
                    delay(10000L)
                }
                updateJointTripInfo()
                withView(this) { val view = this
                    keepUpdating.set(view.isActive())
                }
            }
        }
    }

    override fun canBook(): Boolean {
        return tripInfo?.canBook == true
    }

    override fun getPoints(): List<JointTripPoint> {
        // Returns a new empty list when there is no trip or route.
        return tripInfo?.route?.points ?: ArrayList()
    }

    override fun feedbackTicketSelected(context: Context?, ticket: KeyValue) {
        // Ticket key "6" opens a ticket-type chooser instead of a ticket. This happens only when
        // the trip has no active call and either calling or chat is available. Otherwise, given a
        // non-null context, a new ticket opens directly.
        if (ticket.key == "6" && !tripContactsInteractor.hasActiveCall(tripInfo?.id) && (isCallAvailable() || isChatAvailable())) {
            launchWithView(scope) { val view = this
                val tripId = tripInfo?.id
                view.showTicketTypes(tripId, ticketsInteractor.getTicketTypes())
            }
        } else if (context != null) {
            // -1 stands in as the trip id when no trip is loaded.
            val id = tripInfo?.id ?: -1L
            TicketActivity.openNewTicket(context, id, ticket, true)
        }
    }

    override fun requestTripContacts() {
        tripContactsInteractor.endCall(getTripId())
    }

    override fun getDriverFullPhotoUrl(): String? {
        return tripInfo?.driver?.photo?.fullUrl
    }

    override fun getPrice(): CharSequence {
        // A null price becomes an empty string before HTML parsing.
        return StringExtension.fromHtml(tripInfo?.priceDetails?.price ?: "")
    }

    override fun getTripId(): Long? {
        return tripInfo?.id
    }

    override fun stopTripUpdates() {
        // Cancellation takes effect at the loop's next suspension point, such as the delay or the
        // fetch.
        updateJob?.cancel()
        updateJob = null
    }

    override fun onInputCleared() {
        // The redraw only happens when isInitialized() holds.
        if (isInitialized()) {
            launchWithView(scope) { val view = this
                view.setDriverPhoto(getDriverPhoto())
                view.setCarDescription(getCarDescription())
            }
        }
    }

    override fun getRouteTitle(): String? {
        return tripInfo?.route?.title
    }

    override fun cancelTrip() {
        // On success the trip is deleted through tripsInteractor before the view is told. With an
        // empty message, MAIN opens at once. Otherwise the success message shows for 3000 ms and
        // MAIN opens from its callback.
        launchWithView(scope) { val view = this
            view.showLoading()
            val response = jointTripInteractor.leaveJointTrip(tripInfo?.id)
            if (response != null && response.success) {
                tripInfo?.id?.let {
                    tripsInteractor.deleteTrip(it)
                }
                view.onTripCanceled()
                if (response.message.isNullOrEmpty()) {
                    view.hideLoading()
                    navigateInteractor.openScreen("MAIN", Bundle())
                } else {
                    view.showSuccessMessage(response.message, pictureCache.getPicture(response.iconUrl, PictureType.PRIMARY), 3000L) {
                        navigateInteractor.openScreen("MAIN", Bundle())
                    }
                }
            } else {
                // On failure or a null response, the response message is shown if present, else
                // the generic ProgramErrorMsg string.
                view.hideLoading()
                response?.message?.let {
                    view.showMessage(it)
                } ?: run {
                    view.showMessage(getString(R.string.ProgramErrorMsg))
                }
            }
        }
    }

    override fun getTripInfo(): JointTripInfo? {
        return tripInfo
    }

    override fun getSeatsCount(): Int {
        // A booked trip reports the client's own seats, otherwise the free seats; e.g. booked with
        // bookedSeats=2 and freeSeats=5 gives 2.
        return if (tripInfo?.booked == true) {
            tripInfo?.clientInfo?.bookedSeats ?: 0
        } else {
            tripInfo?.freeSeats ?: 0
        }
    }

    override fun callToDriver(typeContact: String, typeMethod: String) {
        launchWithView(scope) { val view = this
            // The button stays disabled while logContactCall runs and is re-enabled at the end of
            // the block, even when there is no trip id.
            view.setCallButtonEnabled(false)
            getTripId()?.let { tripId ->
                val response = tripsInteractor.logContactCall(tripId, typeContact, typeMethod)
                view.showMessage(response?.message)
            }
            view.setCallButtonEnabled(true)
        }
    }

    override fun getSeats(): Int {
        return tripInfo?.freeSeats ?: 0
    }

    override fun hasDriverPhoto(): Boolean {
        // True only when the url is both non-null and non-empty.
        return !tripInfo?.driver?.photo?.url.isNullOrEmpty()
    }

    override fun getPointLocations(): List<Location> {
        // Points without a location are dropped first, then any location that fails
        // isValidCoordinates.
        val result = ArrayList<Location>()
        tripInfo?.route?.points?.forEach { point ->
            point.location?.let { result.add(it) }
        }
        return result.filter { GeoUtils.isValidCoordinates(it.latitude, it.longitude) }
    }

    override fun getDriverRating(): String? {
        return tripInfo?.driver?.rating?.value?.toString()
    }

    override fun getRoute(): List<Location> {
        val locationList = tripInfo?.route?.geometry?.map {
            // A missing lat or lon becomes 0.0, so such a point survives only if
            // isValidCoordinates accepts that value.
            GeoUtils.createLocation(it.lat ?: 0.0, it.lon ?: 0.0)
        } ?: ArrayList()

        return locationList.filter {
            GeoUtils.isValidCoordinates(it.latitude, it.longitude)
        }
    }

    override fun getPriceComment(): CharSequence {
        return StringExtension.fromHtml(tripInfo?.priceDetails?.comment ?: "")
    }

    override fun getDetailsText(): CharSequence {
        return StringExtension.fromHtml(tripInfo?.details?.text ?: "")
    }

    override fun isEditAvailable(): Boolean {
        return false
    }

    override fun feedbackTrip(context: Context?) {
        launchWithView(scope) { val view = this
            view.setFeedbackProgress(true)
            // If the trip already has tickets, the first one opens and the method returns early.
            // Otherwise the feedback dialog appears only when ticket types exist. Progress is
            // cleared on both paths.
            val ticket = ticketsInteractor.getTicketsForTrip(tripInfo?.id)?.toList()
            if (!ticket.isNullOrEmpty()) {
                if (context != null) {
                    ticket.firstOrNull()?.let { TicketActivity.openTicket(context, it) }
                            ?: FeedBackActivity.openFeedback(context, tripInfo?.id ?: -1L)
                }
                view.setFeedbackProgress(false)
                return@launchWithView
            }

            ticketsInteractor.getTicketTypes().also { ticketTypes ->
                if (!ticketTypes.isNullOrEmpty()) {
                    view.showFeedbackDialog()
                }
            }

            view.setFeedbackProgress(false)
        }
    }

    override fun nextButtonClick() {
        launchWithView(scope) { val view = this
            // A required NAME field sends the user to the Fio form first. The name FormField is
            // passed as ("", true, true). Surname and patronymic get true as their second argument
            // only when listed, and true as their third only when their validation is "strict".
            // E.g. [NAME, SURNAME(strict)] gives surname ("", true, true) and patronymic ("",
            // false, false).
            val nameField = tripInfo?.requiredFields?.firstOrNull { it.type == RequiredProfileField.Type.NAME }
            nameField?.let {
                val surnameField = tripInfo?.requiredFields?.firstOrNull { it.type == RequiredProfileField.Type.SURNAME }
                val mustSurname = surnameField != null
                val strictSurname = tripInfo?.requiredFields?.firstOrNull { it.type == RequiredProfileField.Type.SURNAME }?.validation == "strict"
                val patronymicField = tripInfo?.requiredFields?.firstOrNull { it.type == RequiredProfileField.Type.PATRONYMIC }
                val mustPatronymic = patronymicField != null
                val strictPatronymic = tripInfo?.requiredFields?.firstOrNull { it.type == RequiredProfileField.Type.PATRONYMIC }?.validation == "strict"
                view.showFioForm(FormField("", true, true), FormField("", mustSurname, strictSurname), FormField("", mustPatronymic, strictPatronymic))
            } ?: run {
                // Without a NAME requirement the seat picker opens for the free seats, or
                // ProgramErrorMsg shows when none are free (for example, when freeSeats is 0 or
                // null).
                val freeSeats = tripInfo?.freeSeats ?: 0
                if (freeSeats > 0) {
                    view.showBookSeats(freeSeats)
                } else {
                    view.showMessage(getString(R.string.ProgramErrorMsg))
                }
            }
        }
    }

    override fun destroy() {
        // Removes the listener added by getDriverPhoto and getCarDescription, then stops polling.
        pictureCache.removeListener(this)
        stopTripUpdates()
    }

    override fun handleIntent(intent: Intent?) {
        launchWithView(scope) { val view = this
            navigate(view, intent)
        }
    }

    override fun getDetailsTitle(): CharSequence {
        return StringExtension.fromHtml(tripInfo?.details?.title ?: "")
    }

    override fun getDriverPhoto(): Bitmap? {
        tripInfo?.driver?.photo?.url?.let { url ->
            if (url.isNotEmpty() && !pictureCache.contains(url)) {
                // The listener is registered only for pictures not yet cached. onInputCleared
                // then redraws the photo and car description.
                pictureCache.addListener(this)
            }
            // The getPicture result is returned even when the picture was not cached, so it may be
            // null until the listener triggers a redraw.
            return pictureCache.getPicture(url, PictureType.TEMP)
        } ?: return null
    }

    override fun isRepeatAvailable(): Boolean {
        return false
    }

    override fun isCancelable(): Boolean {
        return tripInfo?.cancelAvailable == true
    }

    override fun getCarDescription(): CharSequence {
        tripInfo?.driver?.auto?.plate?.let { plate ->
            plate.imageUrl?.let { imageUrl ->
                if (imageUrl.isNotEmpty() && !pictureCache.contains(imageUrl)) {
                    // Registers for the plate picture in the same way getDriverPhoto does for the
                    // photo.
                    pictureCache.addListener(this)
                }
            }
            // With a plate, the text combines carDescription with the plate picture and number via
            // formatCarWithPlate. Without a plate, carDescription is rendered as HTML.
            return SpannableString.valueOf(UiHelper.formatCarWithPlate(context, tripInfo?.carDescription ?: "", pictureCache.getPicture(plate.imageUrl, PictureType.PRIMARY), Plate(plate.imageUrl, plate.number)))
        }
        return StringExtension.fromHtml(tripInfo?.carDescription ?: "")
    }

    override fun isFeedbackAvailable(): Boolean {
        return tripInfo?.feedbackAvailable == true
    }

    override fun getUnreadCount(): Int {
        return 0
    }

    override fun isCallAvailable(): Boolean {
        return tripInfo?.callAvailable == true
    }

    override fun saveFio(name: String?, surname: String?, patronymic: String?) {
        launchWithView(scope) { val view = this
            view.showLoading()
            // saveProfileFields takes surname first and name second.
            profileInteractor.saveProfileFields(surname, name, patronymic)
            val response = profileInteractor.submitProfile(false)
            if (response?.success == true) {
                // The re-fetch lets requiredFields and canBook reflect the saved profile.
                // nextButtonClick then shows the seat picker instead of the form once NAME is no
                // longer required.
                updateJointTripInfo()
                view.hideLoading()
                if (canBook()) {
                    nextButtonClick()
                }
            } else {
                view.hideLoading()
                response?.message?.let {
                    view.showMessage(it)
                } ?: run {
                    view.showMessage(getString(R.string.ProgramErrorMsg))
                }
            }
        }
    }

    override fun getDriverName(): String? {
        return tripInfo?.driver?.name
    }

    override fun isChatAvailable(): Boolean {
        return tripInfo?.chatAvailable == true
    }

    override fun bookFreeSeats(seatsCount: Int) {
        launchWithView(scope) { val view = this
            view.showLoading()
            val response = jointTripInteractor.confirmReservedSeats(tripInfo?.id, seatsCount)
            if (response != null && response.success) {
                // The qualifier names the presenter's own tripInfo from inside the lambda whose
                // receiver is the view.
                this@JointTripInfoPresenterImpl.tripInfo?.id?.let {
                    tripsInteractor.getTrip(it, true)
                }
                if (response.message.isNullOrEmpty()) {
                    view.onSeatsBooked(seatsCount)
                    navigateInteractor.openScreen("MAIN", Bundle())
                } else {
                    // onSeatsBooked and navigation to MAIN wait for the callback of the 3000 ms
                    // message.
                    view.showSuccessMessage(response.message, pictureCache.getPicture(response.iconUrl, PictureType.PRIMARY), 3000L) {
                        view.onSeatsBooked(seatsCount)
                        navigateInteractor.openScreen("MAIN", Bundle())
                    }
                }
            } else {
                view.hideLoading()
                response?.message?.let {
                    view.showMessage(it)
                } ?: run {
                    view.showMessage(getString(R.string.ProgramErrorMsg))
                }
            }
        }
    }

    override fun navigate(view: JointTripFormView, intent: Intent?) {
        // Shared by both branches below: a loaded trip shows content, redraws and may show
        // onboarding, while null shows the not-found state.
        fun proceed(targetView: JointTripFormView?, info: JointTripInfo?) {
            if (info != null) {
                targetView?.showContent()
                targetView?.update()
                tryToShowOnboarding()
            } else {
                targetView?.showTripNotFound()
            }
        }

        // A trip passed as extraJointTripInfo is used directly with interactor settings applied,
        // and no fetch happens.
        intent?.getParcelableExtra<JointTripInfo>("extraJointTripInfo")?.let {
            tripInfo = it
            tripInfo?.applySettings(jointTripInteractor.getSettings())
            proceed(view, tripInfo)
        } ?: run {
            // The placeholder shows only when nothing is loaded yet, e.g. a first open from a deep
            // link.
            view.showPlaceholder(tripInfo == null)
            view.showLoading()
            val job = scope.launch(Dispatchers.IO) {
                // a deep link may point to another trip than the one already shown
                runCatching {
                    intent?.data?.let { uri ->
                        if (uri.getQueryParameter("action") == "openintercityorder") {
                            val intentIntBusId =
                                (uri.getQueryParameter("id")?.toLongOrNull() ?: return@runCatching)
                            if (intentIntBusId == tripInfo?.id) return@runCatching
                            tripInfo = jointTripInteractor.getJointTripInfo(intentIntBusId)
                        }
                    }
                }
            }
            this.job = job
            // Completion runs whether the job finished or was cancelled. It hides loading and the
            // placeholder, and proceed then picks content or not-found from whatever tripInfo now
            // holds.
            job.invokeOnCompletion {
                launchWithView(scope) { val currentView = this
                    currentView.hideLoading()
                    currentView.showPlaceholder(false)
                    proceed(currentView, tripInfo)
                }
            }
        }
    }
}
