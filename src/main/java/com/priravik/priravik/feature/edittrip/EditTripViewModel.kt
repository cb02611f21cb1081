package com.priravik.priravik.feature.edittrip

import android.content.Context
import android.content.Intent
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.dialog.TimeWheelDialog
import app.interactor.AuthRepository
import app.interactor.FavoritesInteractor
import app.interactor.PaymentRepository
import app.interactor.TripDataSource
import app.interactor.TripPriceCalculator
import app.interactor.TripsInteractor
import app.model.CalculateDataset
import app.model.CalculateParams
import app.model.PreSaveCheckResult
import app.model.Trip
import com.priravik.base.R
import com.google.android.gms.wallet.PaymentData
import com.priravik.priravik.feature.core.CoroutineViewModel
import com.priravik.priravik.struct.City
import com.priravik.priravik.struct.Option
import com.priravik.priravik.struct.PaymentMethod
import com.priravik.priravik.struct.SuccessMessageResponse
import com.priravik.priravik.struct.Template
import com.priravik.priravik.struct.status.AllowedChangesResponse
import com.priravik.priravik.struct.status.Status
import googlepay.GooglePayUtils
import java.text.DateFormat
import java.util.Calendar
import java.util.Date
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import repository.TripRepository
import routepoints.RoutePointItem
import routepoints.RoutePointsState
import tripmodel.FavoriteNameData
import tripmodel.OptionsDataset
import ui.controls.SingleLiveEvent

/**
 * The edit screen's state for its three modes: "editTrip" (a placed trip, saved on the server's
 * trip), "editFavorite" and "addFavorite" (a favourite trip, saved as a template). Each mode loads
 * as InitTripLoader describes; the trip being edited lives in editableTripRepository, shared with
 * the route and tariff view models.
 */
class EditTripViewModel(
    val tripsInteractor: TripsInteractor,
    val favoritesRepository: FavoritesInteractor,
    val editableTripRepository: TripRepository,
    private val priceCalculator: TripPriceCalculator,
    private val paymentsInteractor: PaymentRepository,
    private val editableTripInteractor: TripDataSource,
    private val authRepository: AuthRepository
) : CoroutineViewModel() {

    var favoriteTemplate: Template? = null
    private var mode: String? = null
    private val tripId = AtomicLong(-1L)
    /** The trip as loaded, before any edit; the pre-save check compares against it. */
    private var sourceTrip: Trip? = null

    val loadingProgress = MutableLiveData<Boolean>()
    /** Fired when there is no trip to edit; the screen closes. */
    val successLive = SingleLiveEvent<Unit>()

    private val saving = MutableLiveData<Boolean>()
    val savingProgress: LiveData<Boolean> get() = saving
    private val title = MutableLiveData<String>()
    val titleLive: LiveData<String> get() = title
    private val favoriteName = MutableLiveData<FavoriteNameData?>()
    val tripLive: LiveData<FavoriteNameData?> get() = favoriteName
    private val options = MutableLiveData<OptionsDataset>()
    val routePointsLive: LiveData<OptionsDataset> get() = options
    private val optionsCount = MutableLiveData<Int>()
    val optionsCountLive: LiveData<Int> get() = optionsCount
    private val paymentMethod = MutableLiveData<PaymentMethod?>()
    val paymentMethodLive: LiveData<PaymentMethod?> get() = paymentMethod
    private val allowedChanges = MutableLiveData<AllowedChangesResponse?>()
    val allowedChangesLive: LiveData<AllowedChangesResponse?> get() = allowedChanges
    private val calculating = MutableLiveData<Boolean>()
    val saveEnabledLive: LiveData<Boolean> get() = calculating
    private val priceDetails = MutableLiveData<CalculateDataset?>()
    val priceDetailsLive: LiveData<CalculateDataset?> get() = priceDetails
    private val saveButton = MutableLiveData<Boolean>()
    val saveButtonLive: LiveData<Boolean> get() = saveButton
    private val successMessage = SingleLiveEvent<SuccessMessageResponse?>()
    val successMessageLive: LiveData<SuccessMessageResponse?> get() = successMessage
    private val saveText = MutableLiveData<String>()
    val successMessageTextLive: LiveData<String> get() = saveText
    private val favorite = MutableLiveData<Boolean>()
    val favoriteLive: LiveData<Boolean> get() = favorite
    private val deleted = SingleLiveEvent<SuccessMessageResponse?>()
    val optionsVisibleLive: LiveData<SuccessMessageResponse?> get() = deleted
    private val route = MutableLiveData<Pair<List<RoutePointItem>, RoutePointsState>>()
    val routeLive: LiveData<Pair<List<RoutePointItem>, RoutePointsState>> get() = route
    /** The time button: its text ("Now" or the date) and the date, null for now. */
    private val time = MutableLiveData<Pair<String?, String?>>()
    val routeCalculationLive: LiveData<Pair<String?, String?>> get() = time
    private val check = MutableLiveData<PreSaveCheckResult>()
    val paymentMethodsPanel: LiveData<PreSaveCheckResult> get() = check
    /** While payment methods reload. */
    private val paymentLoading = MutableLiveData<Boolean>()
    val additionalOptionsLive: LiveData<Boolean> get() = paymentLoading
    /** While a Google Pay answer is saved with the trip. */
    private val googlePaySaving = MutableLiveData<Boolean>()
    val tripPriceLive: LiveData<Boolean> get() = googlePaySaving
    /** While a newly chosen city loads. */
    private val citySelecting = MutableLiveData<Boolean>()
    val commentVisibleLive: LiveData<Boolean> get() = citySelecting

    /** Reads the mode and ids of EditTripActivity.tripIntent/favoriteIntent and loads the trip. */
    fun onIntent(context: Context, intent: Intent) {
        mode = intent.getStringExtra("extraMode")
        val id = if (intent.hasExtra("extraTripId")) intent.getLongExtra("extraTripId", -1L) else null
        val favoriteId = if (intent.hasExtra("extraFavoriteId")) intent.getLongExtra("extraFavoriteId", -1L) else null
        tripId.set(id ?: -1L)
        title.value = context.getString(
            when (mode) {
                "editTrip" -> R.string.EditOrder
                "editFavorite" -> R.string.EditRide
                else -> R.string.CreateFavorite
            }
        )
        saveText.value = context.getString(if (mode == "addFavorite") R.string.AddToFavorites else R.string.Save)
        favorite.value = mode == "editFavorite"
        loadingProgress.value = true
        launch(Dispatchers.IO, block = InitTripLoader(mode, id, this, favoriteId, context))
    }

    /** Puts a copy of the loaded trip up for editing; the original stays as the server has it. */
    suspend fun applyTrip(trip: Trip, save: Boolean) {
        if (trip is Status && trip.id > 0) tripId.set(trip.id)
        // A favourite is the rider's own: its points, options, payment and tariff can change.
        allowedChanges.value = (trip as? Status)?.allowedChanges ?: AllowedChangesResponse(canChangePoints = true,
            canChangeOptions = true, canChangePayment = true, canChangeTariff = true).takeIf { mode != "editTrip" }
        sourceTrip = trip
        if (save) editableTripRepository.save((trip as? Status)?.clone() ?: trip)
    }

    /** Shows the edited trip: the favourite's name block (favourite modes only), the options and the payment method. */
    suspend fun applyTemplate(context: Context?, mode: String?, template: Template?, trip: Trip?) {
        val status = trip as? Status ?: return
        favoriteName.value = FavoriteNameData(
            isVisible = mode != "editTrip",
            name = template?.name,
            colors = if (mode != "editTrip") runCatching { favoritesRepository.getTemplateNames() }.getOrNull() else null,
            selectedColor = template?.color
        )
        val selected = status.options.orEmpty().filter { it.isSelected }
        options.value = OptionsDataset(status.getOptions(true), selected)
        optionsCount.value = selected.size
        saveButton.value = status.route.isNotEmpty()
        paymentMethod.value = paymentsInteractor.getPaymentMethodById(status.paymentMethodId, status.paymentType)
        route.value = Pair(
            runCatching { editableTripInteractor.getRouteForDisplay(status) }.getOrDefault(emptyList()).map { RoutePointItem(it) },
            RoutePointsState(status.allowedChanges)
        )
        val date = status.date?.let { Date(it) }
        val later = date?.let { DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(it) }
        time.value = Pair(later ?: context?.getString(R.string.orderTimeNow), later)
    }

    /** The requested time of the trip; a null date means now. */
    suspend fun setDate(timestamp: Calendar, requestDate: Date?) {
        val status = (editableTripRepository.get().value as? Status)?.clone() ?: return
        status.date = requestDate?.time
        editableTripRepository.save(status)
    }

    /** The time picker for the trip: its requested time preset, in the selected city's time zone. */
    suspend fun getTimePickerDialog(listener: TimeWheelDialog.TimeSelectionListener?): TimeWheelDialog {
        val city = authRepository.getSelectedCity()
        val date = (editableTripRepository.get().value as? Status)?.date?.let { Date(it) }
        return TimeWheelDialog.newInstance(listener, null, date, true, city?.timeZone, city?.name, null)
    }

    /** Takes the chosen payment method into the edited trip. */
    suspend fun setPaymentMethod(method: PaymentMethod?) {
        method ?: return
        val status = (editableTripRepository.get().value as? Status)?.clone() ?: return
        status.paymentMethodId = method.id
        status.paymentAccountId = method.accountId?.toString()
        status.paymentType = method.type
        status.paymentMethod = method.type
        editableTripRepository.save(status)
    }

    /** Reloads the payment methods (e.g. after a card was added) and shows the trip's one again. */
    suspend fun onPaymentMethodsChanged() {
        paymentLoading.value = true
        runCatching { paymentsInteractor.refreshPaymentMethods() }
        val status = editableTripRepository.get().value as? Status
        paymentMethod.value = paymentsInteractor.getPaymentMethodById(status?.paymentMethodId, status?.paymentType)
        paymentLoading.value = false
    }

    /** The price and its details for the edited trip. */
    suspend fun onPriceDetailsClick() = calculate()

    /** Loads the city the user chose. */
    fun changeCity(city: City) {
        citySelecting.value = true
        launch {
            runCatching { authRepository.selectCity(city)?.join() }
            citySelecting.value = false
        }
    }

    /**
     * Checks the edited trip before saving it; the result goes to paymentMethodsPanel. A valid trip
     * is saved; a new Google Pay payment waits for its answer (onPaymentData).
     */
    suspend fun saveChanges() {
        val status = editableTripRepository.get().value as? Status ?: return
        val result = editableTripInteractor.getPreSaveCheckResult(sourceTrip, status) ?: return
        check.value = result
        if (result is PreSaveCheckResult.Valid) save()
    }

    /** Saves the trip with the Google Pay answer's token; without a token the save fails. */
    suspend fun onPaymentData(paymentData: PaymentData) {
        googlePaySaving.value = true
        val token = GooglePayUtils.getToken(paymentData)
        if (token != null) save(token) else successMessage.value = SuccessMessageResponse(success = false)
        googlePaySaving.value = false
    }

    /** The edited trip's price from the server. */
    suspend fun calculate() {
        val status = editableTripRepository.get().value as? Status ?: return
        calculating.value = true
        val response = runCatching { priceCalculator.calculate(tripId.get().takeIf { it > 0 }, status.state) }.getOrNull()
        priceDetails.value = response?.let { CalculateDataset({ _ -> it.priceTitle ?: it.price.orEmpty() }, it.priceText, it.secondaryText, it.success) }
        calculating.value = false
    }

    suspend fun setFavoriteName(name: String?) {
        favoriteTemplate?.name = name
    }

    suspend fun setFavoriteColor(color: String?) {
        favoriteTemplate?.color = color
    }

    /** Takes the option's new value into the edited trip. */
    suspend fun changeOption(option: Option) {
        val status = (editableTripRepository.get().value as? Status)?.clone() ?: return
        status.updateOptions(listOf(option), false)
        editableTripRepository.save(status)
    }

    /** The id of the trip being edited; -1 for favourites. */
    fun getTripIdSource(): AtomicLong = tripId

    /**
     * Saves the edited trip: on the server's trip in "editTrip" mode, else as the favourite (its
     * name and colour with the trip's route, tariffs, options, payment and comment). The answer
     * goes to successMessageLive.
     */
    suspend fun save(googlePayToken: String? = null) {
        val status = editableTripRepository.get().value as? Status ?: return
        saving.value = true
        val response = runCatching {
            if (mode == "editTrip") {
                val params = status.state
                tripsInteractor.updateTrip(tripId.get(), googlePayToken?.let { CalculateParams(params.params.orEmpty() + ("googlePayToken" to it)) } ?: params)
            } else {
                val template = favoriteTemplate ?: Template()
                template.route = ArrayList(status.route)
                template.tariffIds = status.tariffIds
                template.options = status.options
                template.paymentMethodId = status.paymentMethodId
                template.paymentAccountId = status.paymentAccountId
                template.paymentType = status.paymentType
                template.comment = status.comment
                template.ensureName()
                favoritesRepository.updateFavorite(template.toCalculateParams()).also {
                    if (it?.success == true) runCatching { favoritesRepository.getTemplates(true) }
                }
            }
        }.getOrElse { SuccessMessageResponse(success = false, message = it.message) }
        saving.value = false
        successMessage.value = response
    }

    /** Deletes the favourite being edited; the answer goes to optionsVisibleLive. */
    suspend fun deleteTrip() {
        val id = favoriteTemplate?.id?.takeIf { it > 0 } ?: return
        saving.value = true
        val response = runCatching { favoritesRepository.deleteFavorites(listOf(id)) }
            .getOrElse { SuccessMessageResponse(success = false, message = it.message) }
        if (response?.success == true) runCatching { favoritesRepository.getTemplates(true) }
        saving.value = false
        deleted.value = response
    }
}
