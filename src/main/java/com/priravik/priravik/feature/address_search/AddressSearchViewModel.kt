/*
 * Backs an address search screen: it reads its launch arguments from the Bundle, runs debounced
 * searches by text or by map position, and publishes results, errors and nearby drivers through
 * LiveData. Both kinds of search share addressesJob, so starting one cancels whichever is in
 * flight. Each finished search goes through buildResults, which drops the neighbour addresses,
 * rebuilds addressItems and stores lastAddressesCache for getAddressesState. placeDetails holds
 * the city that scopes text searches and item titles; it is seeded from the previous address and
 * later changed by updatePlaceDetails or clearPlaceDetails. Text results pile up in
 * textSearchResults while each query extends the last one, and clearSearch resets them together
 * with the picked street.
 */
package com.priravik.priravik.feature.address_search

import android.content.Context
import android.graphics.Color
import android.location.Location
import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import debug.DebugManagerWrapper
import com.carto.core.MapPos
import com.priravik.base.R
import com.priravik.priravik.exceptions.RegionNotAvailableException
import com.priravik.priravik.feature.core.CoroutineViewModel
import com.priravik.priravik.struct.City
import com.priravik.priravik.struct.DriverPosition
import com.priravik.priravik.struct.RoutePointResponse
import com.priravik.tools.remoteconfig.RemoteConfigManager
import java.util.concurrent.CancellationException
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import kc.ConnectionErrorType
import device.DeviceIdProvider
import kc.ErrorMessageResolver
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import location.LocationCenter
import oc.LocationUtils
import oc.toLocation
import agreement.NewDesignFlag
import app.model.ClosestMapObject
import app.interactor.AddressSearchRepository
import app.interactor.AuthRepository
import app.interactor.CountryInteractor
import app.interactor.DriverInteractor
import app.interactor.OrderInteractor
import app.interactor.SettingsRepository
import app.interactor.TariffRepository
import kotlin.math.roundToInt
import app.analytics.AddressEvents

internal class AddressSearchViewModel(
    private val authInteractor: AuthRepository,
    private val orderInteractor: OrderInteractor,
    private val tariffsInteractor: TariffRepository,
    private val addressesInteractor: AddressSearchRepository,
    private val driverInteractor: DriverInteractor,
    private val settingsInteractor: SettingsRepository,
    private val countryInteractor: CountryInteractor,
    private val remoteConfigManager: RemoteConfigManager,
    private val debugManagerWrapper: DebugManagerWrapper,
    private val newOrderController: NewDesignFlag,
    private val locationCenter: LocationCenter,
    private val addressSearchAnalytics: AddressEvents,
    args: Bundle
) : CoroutineViewModel() {

    /**
     * Collects the results of successive text queries while each new query contains the previous
     * one; readers take a toList snapshot before using it.
     */
    private val textSearchResults = CopyOnWriteArrayList<RoutePointResponse>()

    //Параметры для поиска адреса
    val poiCategory = args.getString("extraPoiCategory")
    val navigateToMain = args.getBoolean("extraNavigateToMain")
    /**
     * Defaults to -1 when absent. 0 means the departure point and any positive index a later
     * point, as addressesListVisible and getPointTitle read it.
     */
    val pointIndex = args.getInt("extraPointIndex", -1)
    /**
     * A cityId above 0 counts as a real city in resolveCityId; updatePlaceDetails writes -1 when
     * there is no city.
     */
    var placeDetails: PlaceDetails = PlaceDetails()
        private set
    /**
     * Holds the last query text with its raw response; its first value is compared with the next
     * query to decide whether results accumulate.
     */
    var textAddresses: Pair<String?, List<RoutePointResponse>>? = null
        private set

    @Volatile
    private var lastAddressesCache: LastAddresses? = null

    var addressItems = listOf<AddressSearchItem>()
        private set

    /**
     * Keeps each source item for which no duplicate isSameAddress. An empty duplicates list
     * returns every source item.
     */
    private fun excludeDuplicates(
        source: List<RoutePointResponse>,
        duplicates: List<RoutePointResponse>
    ) = source.filter { item -> duplicates.all { !item.isSameAddress(it) } }

    /**
     * A cityId of 0 or -1 falls back to the signed-in user's city id, which may itself be null.
     */
    private fun resolveCityId(): Int? = placeDetails.cityId.takeIf { it > 0 } ?: currentCityId()

    private fun buildResults(source: AddressSource, list: List<RoutePointResponse>): List<RoutePointResponse> {
        // Cleared first, so getAddressesState reports the Empty source during the rebuild instead
        // of the previous source's list.
        lastAddressesCache = null
        // Addresses passed in as extraNeighbourAddresses are removed from every result list shown
        // here.
        val neighbour = ArrayList(neighbourAddresses)
        val filtered = excludeDuplicates(list, neighbour)
        addressItems = buildAddressItems(filtered)
        // The cache holds the same filtered list that is returned and displayed, tagged with the
        // source that produced it.
        lastAddressesCache = LastAddresses(source, filtered)
        return filtered
    }

    /**
     * Item titles are resolved against resolveCityId(). A colour that fails to parse becomes
     * transparent, and any failure while measuring the distance from the last device location
     * gives 0.
     */
    private fun buildAddressItems(list: List<RoutePointResponse>): List<AddressSearchItem> {
        val location = locationCenter.lastLocation
        return list.map {
            AddressSearchItem(
                title = it.getTitle(resolveCityId()) ?: "",
                subtitle = it.getSubtitle(true),
                nameColor = runCatching { Color.parseColor(it.color) }.getOrDefault(Color.TRANSPARENT),
                distance = runCatching { LocationUtils.distance(location, it.location).roundToInt() }.getOrDefault(0),
                point = it
            )
        }
    }

    /**
     * A non-blank extraSelectedAddressTitle wins. Otherwise, with numberOfPoints 3: index 0 gives
     * departure, while 1 and 2 give Destination. Index 0 is matched first, so with 2 points index
     * 0 still gives departure.
     */
    fun getPointTitle(context: Context) = selectedAddressTitle.ifBlank {
        when (pointIndex) {
            0 -> context.getString(R.string.PointOfDeparture)
            numberOfPoints - 1,
            numberOfPoints - 2 -> context.getString(R.string.Destination)

            else -> context.getString(R.string.Address)
        }
    }

    /**
     * The city comes from the current user, the location from the countries' city coordinates. A
     * latitude or longitude of exactly 0.0 yields no location.
     */
    fun getCityAndLocation(): Pair<City?, Location?> {
        val city = authInteractor.getCurrentUser().city
        val location = authInteractor.getCountries()?.city?.let {
            if (it.latitude == 0.0 || it.longitude == 0.0) return@let null
            Location("").apply {
                latitude = it.latitude ?: 0.0
                longitude = it.longitude ?: 0.0
            }
        }
        return Pair(city, location)
    }

    fun isAuthorized() = authInteractor.isAuthorized()
    fun isLoginFlagSet() = authInteractor.getLoginFlags()?.loginFlag == true
    fun isAddressesLoading() = addressesJob?.isActive == true
    fun isSettingsFlag() = settingsInteractor.getSettings()?.flag == true
    /**
     * False when either the given location or the city location is missing; the closeness
     * threshold of 4 is left to LocationUtils.isNear.
     */
    fun isNearCurrentCity(location: Location?) =
        location?.let { current ->
            getCityAndLocation().second?.let { cityLocation -> LocationUtils.isNear(current, cityLocation, 4) }
        } ?: false

    /**
     * Unlike isSettingsFlag, this yields true when the settings or the field are missing.
     */
    fun isSettingsFlagOrDefault() = settingsInteractor.getSettings()?.optionalFlag ?: true
    /**
     * Needs both the new-design flag and the extraAllowOrderWithoutAddress argument.
     */
    fun getAllowOrderWithoutAddress() = newOrderController.isNewDesignEnabled && allowOrderWithoutAddress

    /**
     * Clearing the reference makes isAddressesLoading false at once, so getAddressesState stops
     * reporting Loading.
     */
    fun cancelAddresses() {
        addressesJob?.cancel()
        addressesJob = null
    }

    /**
     * Until the next search finishes, getAddressesState then reports the Empty source.
     */
    fun clearLastAddresses() {
        lastAddressesCache = null
    }

    /**
     * A previous address with valid coordinates always opens the list; otherwise the argument or
     * the country flags decide.
     */
    fun shouldShowAddressesList(): Boolean {
        val address = currentAddress
        return if (address != null && LocationUtils.isValidCoordinates(address.latitude, address.longitude)) true
        else addressesListVisible
    }

    /**
     * Shared by loadAddressesByPos and searchAddresses, so each new search cancels the previous
     * one of either kind.
     */
    private var addressesJob: Job? = null
    private var nearDriversJob: Job? = null

    private val nearDriversData = MutableLiveData<List<DriverPosition>>()
    val nearDrivers: LiveData<List<DriverPosition>>
        get() = nearDriversData

    private val addressesData = MutableLiveData<AddressSearchResult>()
    val addressesResult: LiveData<AddressSearchResult>
        get() = addressesData
    private val errorsData = MutableLiveData<Throwable>()
    val errors: LiveData<Throwable>
        get() = errorsData

    private val tariffIds = (args.getIntArray("extraTariffIds") ?: IntArray(0))
    private val showNearDrivers = args.getBoolean("extraShowNearDrivers")
    /**
     * -1 when absent, which in getPointTitle makes only the Address title reachable for non-zero
     * indices.
     */
    private val numberOfPoints = args.getInt("extraNumberOfPoints", -1)
    private val selectedAddressTitle = args.getString("extraSelectedAddressTitle").orEmpty()

    /**
     * Only a previous point whose kind is null or 1 seeds placeDetails, with its own city or else
     * the user's city; when neither exists, placeDetails keeps its defaults.
     */
    var currentAddress = args.getParcelable<RoutePointResponse>("extraPreviousAddress")
        ?.also { targetPoint ->
            if (targetPoint.kind.let { it == null || it == 1 }) {
                if (targetPoint.cityId != null || currentCityId() != null) {
                    placeDetails = PlaceDetails(
                        cityId = targetPoint.cityId ?: currentCityId()!!,
                        cityName = targetPoint.cityName.orEmpty(),
                        countryName = targetPoint.countryName.orEmpty()
                    )
                }
            }
        }
    /**
     * Keeps the address the screen opened with, even after currentAddress is reassigned.
     */
    val previousAddress = currentAddress

    private val neighbourAddresses =
        args.getParcelableArrayList<RoutePointResponse>("extraNeighbourAddresses")
            .orEmpty()

    /**
     * An explicit extraAddressesListVisible argument wins. Otherwise the country flags decide by
     * pointIndex, and index -1 or missing countries give false.
     */
    private val addressesListVisible = when {
        args.containsKey("extraAddressesListVisible") -> {
            args.getBoolean("extraAddressesListVisible")
        }

        else -> authInteractor.getCountries()?.let {
            when {
                pointIndex == 0 -> it.flags?.addressesListOnDeparture == true
                pointIndex > 0 -> it.flags?.addressesListOnDestination == true
                else -> null
            }
        } == true
    }

    private val allowOrderWithoutAddress = args.getBoolean("extraAllowOrderWithoutAddress")
    private val stayAfterSelect = args.getBoolean("extraStayAfterSelect")

    /**
     * The debounce delay, followed by the cancel of any earlier job, means only the last call in a
     * burst reaches the network. The RegionNotAvailableException thrown below is caught by the
     * generic handler in the same coroutine and delivered through errors.
     */
    @Throws(RegionNotAvailableException::class)
    fun loadAddressesByPos(
        geoPoint: MapPos,
        needShowResult: Boolean,
        closestObject: ClosestMapObject?,
        distanceToClosestObject: Int?,
        debounceMillis: Long,
        context: Context
    ) {
        addressesJob?.cancel()
        addressesJob = launch {
            try {
                // delay is cancellable, so a new call during the wait ends this job before any
                // request is made.
                delay(debounceMillis)
                val location = toLocation(geoPoint)
                // The order id is sent only when it is positive; otherwise orderGuid is null.
                val response = addressesInteractor.getMapAddresses(
                    pointIndex = pointIndex,
                    location = location,
                    closestObject = closestObject,
                    distanceToClosestObjectInMeters = distanceToClosestObject,
                    tariffIds = tariffIds,
                    poiCategory = poiCategory,
                    orderGuid = orderInteractor.getOrderFlow().value.id.takeIf { it > 0 }?.toString()
                )
                // A null response or one without success == true takes the else branch.
                if (response?.success == true) {
                    // Coordinate results with no name get the marker label, changed in place on
                    // the response objects before filtering.
                    response.addresses?.onEach { adr ->
                        if (adr.type == RoutePointResponse.Type.Coordinates && adr.getDisplayName().isNullOrBlank()) {
                            adr.setDisplayName(context.getString(R.string.MarkerLocation))
                        }
                    }
                    val addresses = buildResults(
                        source = AddressSource.Map(location),
                        list = response.addresses.orEmpty()
                    )

                    val result = AddressSearchResult(
                        list = addresses,
                        needShowResult = needShowResult,
                        regionIsBlocked = false,
                        text = null,
                        geoPoint = geoPoint
                    )
                    addressesData.value = result
                } else {
                    // The cache is updated with an empty map-sourced list before any error is
                    // thrown, so getAddressesState shows no items for this position.
                    val addresses = buildResults(
                        source = AddressSource.Map(location),
                        list = emptyList()
                    )
                    // Only a response that was received but failed counts as a region error; a
                    // null response just publishes the empty result.
                    if (response != null) {
                        // The phone comes from this remote-config key when it is non-blank,
                        // otherwise from the country call-centre number, which may be empty.
                        var errorMessage = remoteConfigManager.getCachedString("crimeaCallcenterNumber")
                            ?.takeIf { it.isNotBlank() }
                        if (errorMessage == null) {
                            errorMessage = authInteractor.getCountries()?.callCenterNumber.orEmpty()
                        }
                        throw RegionNotAvailableException(
                            message = response.message ?: context.getString(R.string.error),
                            response = ErrorMessageResolver.resolve(remoteConfigManager, errorMessage, ConnectionErrorType.REGION_BLOCKED),
                            phone = errorMessage
                        )
                    }
                    val result = AddressSearchResult(
                        list = addresses,
                        needShowResult = needShowResult,
                        regionIsBlocked = false,
                        text = null,
                        geoPoint = geoPoint
                    )
                    addressesData.value = result
                }
            } catch (error: CancellationException) {
                throw error
            } catch (error: Throwable) {
                // Any other failure publishes an empty list with the error. The cache keeps
                // whatever buildResults last stored, which is the previous search if the request
                // itself failed.
                val result = AddressSearchResult(
                    list = emptyList(),
                    needShowResult = needShowResult,
                    regionIsBlocked = false,
                    text = null,
                    geoPoint = geoPoint
                )
                addressesData.value = result
                errorsData.value = error
            }
        }
    }

    /**
     * Returns the first city, across all countries, whose id equals placeDetails.cityId; null when
     * there are no countries or no match.
     */
    suspend fun getSelectedCity(): City? {
        val countries = countryInteractor.getCountries(true)
        var city: City? = null
        if (countries != null) {
            for (country in countries) {
                city = country.cities.firstOrNull { it.id == placeDetails.cityId }
                if (city != null) break
            }
        }
        return city
    }

    fun searchAddresses(
        text: String?,
        needShowResult: Boolean,
        isNewQuery: Boolean,
        loadMore: Boolean,
        debounceMillis: Long
    ) {
        addressesJob?.cancel()
        addressesJob = launch {
            try {
                delay(debounceMillis)
                val cityId = placeDetails.cityId
                // The device's last location is used first, and the city centre from
                // getCityAndLocation otherwise.
                val location = locationCenter.lastLocation ?: getCityAndLocation().second

                val addressesResponse = addressesInteractor.searchRoutePoints(
                    pointIndex = pointIndex,
                    query = text,
                    placeId = cityId,
                    voiceSearch = isNewQuery,
                    tariffIds = tariffIds,
                    poiCategory = poiCategory,
                    orderGuid = orderInteractor.getOrderFlow().value.id.takeIf { it > 0 }?.toString(),
                    location = location,
                    completeSearch = loadMore
                )

                val prevText = textAddresses?.first
                // Saved before branching, so the next call compares against this text.
                textAddresses = text to addressesResponse
                // contains, not a prefix check: "Len" then "Lenin" accumulates, and so does "b"
                // then "ab", while "Lenin" then "Len" resets. Both texts must be non-empty.
                if (prevText != null && text != null && text.contains(prevText) && text.isNotEmpty() && prevText.isNotEmpty()) {
                    val list = textSearchResults.toList()
                    // Only new items not already collected are appended.
                    textSearchResults.addAll(excludeDuplicates(addressesResponse, list))

                    // An empty reply to the longer query shows everything collected so far; a
                    // non-empty reply shows only that reply.
                    val addresses = if (addressesResponse.isEmpty()) {
                        val prevList = textSearchResults.toList()
                        buildResults(AddressSource.Text(text), prevList)
                    } else {
                        buildResults(AddressSource.Text(text), addressesResponse)
                    }

                    val result = AddressSearchResult(
                        list = addresses,
                        needShowResult = needShowResult,
                        regionIsBlocked = isNewQuery,
                        text = text,
                        geoPoint = null
                    )
                    addressesData.value = result
                } else {
                    // A query that does not extend the previous one starts the collection over
                    // with this response.
                    textSearchResults.clear()
                    textSearchResults.addAll(addressesResponse)

                    val addresses = buildResults(
                        source = AddressSource.Text(text.orEmpty()),
                        list = addressesResponse
                    )
                    val result = AddressSearchResult(
                        list = addresses,
                        needShowResult = needShowResult,
                        regionIsBlocked = isNewQuery,
                        text = text,
                        geoPoint = null
                    )

                    addressesData.value = result
                }
            } catch (error: CancellationException) {
                throw error
            } catch (error: Throwable) {
                val result = AddressSearchResult(
                    list = emptyList(),
                    needShowResult = needShowResult,
                    regionIsBlocked = isNewQuery,
                    text = text,
                    geoPoint = null
                )
                addressesData.value = result
                errorsData.value = error
            }
        }
    }

    /**
     * The remote-config key is built per device id. A value such as "250" gives 250 ms; a missing
     * or non-numeric value gives 1000 ms.
     */
    fun getSearchDelay(context: Context): Long {
        val key = "text_search_delay_ms_%s"
            .format(DeviceIdProvider(context, debugManagerWrapper.getDebugManager()).deviceId)
        val str = remoteConfigManager.getCachedString(key)
        if (str != null) {
            val value = str.toLongOrNull()
            if (value != null) return value
        }
        return 1000L
    }

    fun startDriversUpdates() {
        (currentAddress.takeIf { showNearDrivers }?.takeIf { pointIndex == 0 } ?: return).let {
            val lon = it.longitude
            val lat = it.latitude

            // A missing coordinate, or one equal to 0.0, publishes an empty list and starts no
            // polling.
            if (lon == null || lat == null || lon == 0.0 || lat == 0.0) {
                nearDriversData.value = listOf()
                return
            }
            // Any earlier poll is cancelled first, so at most one loop runs.
            nearDriversJob?.cancel()
            nearDriversJob = launch(Dispatchers.Main) {
                // Polls every 10 seconds on the main dispatcher until stopDriversUpdates or
                // ViewModel cancellation; the coordinates are captured once, so a later change to
                // currentAddress needs a restart.
                while (isActive) {
                    val location = LocationUtils.createLocation(lat, lon)
                    val items = driverInteractor.getNearDrivers(location, tariffIds)
                    nearDriversData.value = items
                    delay(TimeUnit.SECONDS.toMillis(10L))
                }
            }
        }
    }

    fun stopDriversUpdates() {
        nearDriversJob?.cancel()
        nearDriversJob = null
    }

    /** The street picked from the list while the user goes on typing its house number. */
    private var selectedStreet: RoutePointResponse? = null

    fun hasSelectedStreet() = selectedStreet != null

    fun clearSelectedStreet() {
        selectedStreet = null
    }

    /** Stops the running search and forgets the text results and the picked street. */
    fun clearSearch() {
        // Cancelling first stops a pending search from republishing results after the reset;
        // nulling textAddresses makes the next query start a fresh collection.
        cancelAddresses()
        textSearchResults.clear()
        textAddresses = null
        selectedStreet = null
    }

    /** Map objects (houses, POIs) under the pin are searched only when the settings flag allows. */
    fun isRouteSelected() = isSettingsFlag()

    /**
     * True when the settings are missing, through isSettingsFlagOrDefault.
     */
    fun isPoiEnabled() = isSettingsFlagOrDefault()

    /** The screen opens on the addresses list (search) rather than on the map. */
    fun isSearchMode() = shouldShowAddressesList()

    /** The device is away from the user's selected city (or there is no device location). */
    fun isOtherCitySelected() = !isNearCurrentCity(locationCenter.lastLocation)

    /** Whether [center] (the map centre) lies outside the user's selected city. */
    fun checkCityChange(center: Location?) = center != null && !isNearCurrentCity(center)

    /** A point picked from the list is first shown on the map to confirm, instead of returned at once. */
    fun shouldStayAfterSelect() = stayAfterSelect

    /**
     * Only a Street-type pick is kept as selectedStreet; any other type clears it. Analytics
     * receives the city from resolveCityId and the items currently in the addresses state.
     */
    fun rememberAddress(address: RoutePointResponse) {
        selectedStreet = address.takeIf { it.type == RoutePointResponse.Type.Street }
        addressSearchAnalytics.addressSelected(
            address,
            placeId = resolveCityId(),
            getAddressesState().items
        )
    }

    /**
     * With no cache this reports the Empty source. While a search job is active, the status
     * becomes Loading on a copy, so the cached object is left unchanged.
     */
    fun getAddressesState(): LastAddresses = (lastAddressesCache ?: LastAddresses(AddressSource.Empty, emptyList()))
        .let { if (isAddressesLoading()) it.copy(status = SearchStatus.Loading) else it }

    /**
     * Mutates the existing placeDetails object, so anyone holding it sees the change. A null
     * response sets cityId to -1, which resolveCityId treats as no city.
     */
    fun updatePlaceDetails(response: RoutePointResponse?) {
        placeDetails.apply {
            cityId = response?.cityId ?: -1
            cityName = response?.cityName.orEmpty()
            countryName = response?.countryName.orEmpty()
        }
    }

    /**
     * Replaces the object with a new default; references taken earlier keep the old values.
     */
    fun clearPlaceDetails() {
        placeDetails = PlaceDetails()
    }

    /**
     * The settings value as a Float, or 0f when the settings or the value are missing.
     */
    fun getSearchRadius() = settingsInteractor.getSettings()?.value?.toFloat() ?: 0f
    /**
     * Null when the current user has no city.
     */
    private fun currentCityId() = authInteractor.getCurrentUser().city?.id
}
