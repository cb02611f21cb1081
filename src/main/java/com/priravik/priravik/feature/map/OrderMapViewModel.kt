/*
 * A view model for an order map screen that turns the current order, map positions and remote
 * config into LiveData for camera focus, the pickup address, route flags, route info and nearby
 * drivers. init subscribes to the order flow and the calculation flow in the caller's scope and
 * reads the nearby-driver flags; until it runs, startNearDriversUpdates returns at once.
 * getAddress looks up the address at a map position and writes it into route point 0 through the
 * order interactor, and the lifecycle events start and stop a polling loop for nearby drivers.
 * cameraStateData, tariffIds and lastCityId are shared between the flow collectors, address
 * lookups and the IO polling loop.
 */
package com.priravik.priravik.feature.map

import android.content.Context
import android.location.Location
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import com.carto.core.MapPos
import com.carto.ui.MapView
import com.priravik.base.R
import com.priravik.priravik.exceptions.RegionNotAvailableException
import com.priravik.priravik.feature.core.CoroutineViewModel
import com.priravik.priravik.struct.AddressesResponse
import com.priravik.priravik.struct.DriverPosition
import com.priravik.priravik.struct.Order
import com.priravik.priravik.struct.RoutePointResponse
import com.priravik.tools.remoteconfig.RemoteConfigManager
import ui.controls.SingleLiveEvent
import app.data.TripFeedRepository
import app.data.OrderRepository
import app.extensions.isTrue
import geo.GeoUtils
import oc.MapCameraController
import geo.toLocation
import app.interactor.AddressSearchRepository
import app.interactor.AuthRepository
import app.interactor.CityInteractor
import app.interactor.DriverInteractor
import app.interactor.OrderInteractor
import app.interactor.RoutePointState
import app.interactor.RoutePointTracker
import app.interactor.SettingsRepository
import app.interactor.RoutePointTracker2
import app.interactor.TariffRepository
import app.interactor.UiCallbacks
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import location.LocationCenter
import app.model.CalculateItem
import app.model.ClosestMapObject
import app.model.OrderMapFocus
import preferences.AppPreferences
import utils.ThreadUtils

class OrderMapViewModel(
    private val repository: OrderRepository,
    private val calculateRepository: TripFeedRepository,
    private val authInteractor: AuthRepository,
    private val settingsInteractor: SettingsRepository,
    private val orderInteractor: OrderInteractor,
    private val addressesInteractor: AddressSearchRepository,
    private val suggestAddressInteractor: RoutePointTracker2,
    private val changeCityInteractor: RoutePointTracker,
    private val cityInteractor: CityInteractor,
    private val driverInteractor: DriverInteractor,
    private val tariffsInteractor: TariffRepository,
    private val remoteConfigManager: RemoteConfigManager,
    private val locationCenter: LocationCenter,
    private val prefs: AppPreferences
) : CoroutineViewModel(), UiCallbacks {

    /**
     * Job of the running getAddress lookup, kept so that a newer lookup, pauseUpdates, onFinish or
     * onRetryRequested can cancel it.
     */
    private var addressJob: Job? = null
    private var nearDriversJob: Job? = null
    /**
     * While set, updateFocusedLocation returns at once, so order changes do not move the camera.
     */
    private var updatesPaused = false

    /**
     * Last posted camera focus. updateFocusedLocation reads it back to decide whether to refocus,
     * and the driver loop uses its location as the search point; postValue updates it
     * asynchronously, so a read right after a post can still see the old value.
     */
    private val cameraStateData = MutableLiveData<OrderMapFocus?>()
    val cameraStateLiveData: LiveData<OrderMapFocus?> = cameraStateData

    private val focusLocationEvent = SingleLiveEvent<Location?>()
    val focusLocationLiveData: LiveData<Location?> = focusLocationEvent

    private val userLocationData = MutableLiveData<Location?>()
    val userLocationLiveData: LiveData<Location?> = userLocationData

    private val addressResultData = MutableLiveData<RoutePointResponse?>()
    val addressResultLiveData: LiveData<RoutePointResponse?> = addressResultData

    private val errorEvent = SingleLiveEvent<Throwable?>()
    val errorLiveData: LiveData<Throwable?> = errorEvent

    private val multiplePointsData = MutableLiveData<Boolean?>()
    val multiplePointsLiveData: LiveData<Boolean?> = multiplePointsData

    /** The centre pin picks the pickup while the route has fewer than two points. */
    val pinVisibleLiveData: LiveData<Boolean> = multiplePointsLiveData.map { it != true }

    private val addStopAvailableData = MutableLiveData<Boolean?>()
    val addStopAvailableLiveData: LiveData<Boolean?> = addStopAvailableData

    private val orderInfoData = SingleLiveEvent<OrderMapRoute?>()
    val orderInfoLiveData: LiveData<OrderMapRoute?> = orderInfoData

    private val routeEditEnabledData = SingleLiveEvent<Boolean?>()
    val routeEditEnabledLiveData: LiveData<Boolean?> = routeEditEnabledData

    private val loadingData = MutableLiveData<Boolean?>()
    val loadingLiveData: LiveData<Boolean?> = loadingData

    private val nearDriversData = MutableLiveData<List<DriverPosition>?>()
    val nearDriversLiveData: LiveData<List<DriverPosition>?> = nearDriversData

    /**
     * City id seen by the previous updateFocusedLocation call; null before the first call, so the
     * first call never counts as a city change.
     */
    private var lastCityId: Int? = null
    private var showNearbyDrivers = false
    var showNearbyDriversIgnoreZoom = false
        private set

    /**
     * Filled by updateTariffIds and passed to getNearDrivers; null when the order has no tariffs.
     */
    private var tariffIds: IntArray? = null

    /**
     * Cancels the previous lookup before anything else, so only the latest map position can post a
     * result; a null position just stops the earlier lookup.
     */
    suspend fun getAddress(mapView: MapView?, location: MapPos?) {
        addressJob?.cancel()
        if (location == null) return
        withContext(Dispatchers.IO) {
            // The Job of this IO block is stored so that later cancellation reaches the network
            // call.
            addressJob = coroutineContext[Job]
            val order = repository.orderFlow.value
            val userLocation = location.toLocation()
            val closestObjectData = getClosestMapObjectData(mapView, location)
            val response = try {
                val closestObject = closestObjectData?.first
                // This local shadows the tariffIds field and is built from the order read just
                // above.
                val tariffIds = order.tariffs?.map { it.id }?.toIntArray()
                val addressesResponse: AddressesResponse? = addressesInteractor.getMapAddresses(
                    pointIndex = 0,
                    location = userLocation,
                    closestObject = closestObject,
                    distanceToClosestObjectInMeters = null,
                    tariffIds = tariffIds,
                    poiCategory = null,
                    orderGuid = null
                )
                if (addressesResponse?.success.isTrue()) {
                    addressesResponse?.points?.firstOrNull()
                } else {
                    // A response without success means the point lies outside the service area
                    if (addressesResponse != null) {
                        errorEvent.postValue(RegionNotAvailableException())
                    }
                    null
                }
            } catch (th: Throwable) {
                // Cancellation is rethrown so that a superseded lookup ends here instead of going
                // on to remove point 0.
                if (th is CancellationException) throw th
                th.printStackTrace()
                null
            }
            // A coordinates-only point without a usable name gets the generic marker label from
            // resources.
            if (response?.type == RoutePointResponse.Type.Coordinates) {
                val name = response.getName(null)
                if (name.isNullOrBlank()) {
                    response.name = mapView?.context?.getString(R.string.MarkerLocation)
                }
            }
            // While onRetryRequested has set loading to true, the result is dropped and point 0
            // stays as it is.
            if (loadingLiveData.value.isTrue()) return@withContext
            addressResultData.postValue(response)
            // A found address becomes point 0 and is passed to the route point tracker; no address
            // removes point 0.
            if (response != null) {
                orderInteractor.setPoint(0, response)
                changeCityInteractor.addRoutePoint(response)
            } else {
                orderInteractor.removePoint(0)
            }
        }
    }

    /**
     * Looks for objects within a radius of 300 with route = true first; if none are found and the
     * settings give a radius above zero, it searches again in that radius with route = false.
     * Returns null when the map or point is missing, and null to null when nothing applies.
     */
    private suspend fun getClosestMapObjectData(
        mapView: MapView?,
        geoPoint: MapPos?
    ): Pair<ClosestMapObject?, Int?>? {
        if (mapView == null || geoPoint == null) return null
        val mapObjects = GeoUtils.findMapObjects(
            mapView,
            geoPoint,
            300f,
            route = true,
            flag = isSettingsFlag()
        )
        if (mapObjects.isNotEmpty()) {
            return GeoUtils.getClosestMapObject(mapObjects) to null
        }
        // Wider search only when the settings provide a radius
        if (getSettingsZoom() > 0) {
            val drivers = GeoUtils.findMapObjects(
                mapView,
                geoPoint,
                getSettingsZoom(),
                route = false,
                flag = isSettingsFlag()
            )
            return GeoUtils.toClosestMapObjectData(geoPoint, drivers)
        }
        return null to null
    }

    private fun getSettingsZoom(): Float {
        // Missing settings or zoom give 0, which turns off the wider search.
        return settingsInteractor.getSettings()?.zoom?.toFloat() ?: 0f
    }

    fun isSettingsFlag(): Boolean {
        // Defaults to true when no settings are loaded.
        return settingsInteractor.getSettings()?.flag ?: true
    }

    /**
     * Also cancels a lookup in flight, so no address result lands while updates are paused.
     */
    fun pauseUpdates() {
        updatesPaused = true
        addressJob?.cancel()
        addressJob = null
    }

    fun resumeUpdates() {
        updatesPaused = false
    }

    /**
     * Counts non-null points. Example: [A, null] gives 1, so multiple points is false and adding a
     * stop is offered when maxStops is not 0; [A, B] gives 2, so multiple points is true and
     * adding a stop is not offered.
     */
    private fun updateRoutePointFlags(order: Order) {
        val routePointCount = order.routePoints.count { it != null }
        multiplePointsData.postValue(routePointCount >= 2)
        addStopAvailableData.postValue(prefs.maxStops != 0 && routePointCount < 2)
    }

    /**
     * When the first route point has a location, the camera centres on it; otherwise it falls back
     * to the city or user position, but only on the first focus or after a city change.
     */
    private suspend fun updateFocusedLocation(context: Context, order: Order) {
        if (updatesPaused) return
        val currentCity = cityInteractor.getCurrentCity()
        val homeCity = authInteractor.getCountries()?.city
        val location = order.routePoints.firstOrNull()?.location
        // Example: previous id 5 and current id 7 give a change; a previous null never does.
        val isCityChanged = lastCityId != null && lastCityId != currentCity?.id
        lastCityId = currentCity?.id
        if (location != null) {
            var zoomLevel: Float? = null
            val currentType = cameraStateData.value?.type
            val focusType = OrderMapFocus.FocusType.CenterFocus
            // Zoom 17 is forced only when there is no focus yet or the current focus is not
            // CenterFocus; otherwise a null zoom keeps whatever zoom the map has.
            if (cameraStateData.value == null || currentType != focusType) {
                zoomLevel = 17f
            }
            // At the same spot it skips the post when no zoom is needed or the focus is already at
            // zoom 17.
            if (GeoUtils.isSameLocation(cameraStateData.value?.location, location)) {
                if (zoomLevel == null) return
                if (cameraStateData.value?.zoom == zoomLevel) return
            }
            cameraStateData.postValue(OrderMapFocus(location, focusType, zoomLevel, true))
            return
        }
        if (!isCityChanged && cameraStateData.value != null) return
        var focusType: OrderMapFocus.FocusType = OrderMapFocus.FocusType.CenterFocus

        var center = currentCity?.location
        // Falls back to requestLocation when no last known location is cached.
        var currentLocation = locationCenter.lastLocation ?: locationCenter.requestLocation()
        var zoom: Float? = null

        // In the home city the user's position wins over the city center
        if (currentCity?.id == homeCity?.id) {
            // Home city: without a user location it shows the city centre at zoom 12 as ZoomFocus;
            // with one it shows the user position at 17. If both are missing, center stays null.
            if (currentLocation == null) {
                if (center != null) {
                    zoom = 12f
                    focusType = OrderMapFocus.FocusType.ZoomFocus
                } else {
                    center = null
                }
            } else {
                zoom = 17f
                currentLocation.also { center = it }
            }
        } else if (center != null) {
            zoom = 12f
            focusType = OrderMapFocus.FocusType.ZoomFocus
        } else if (currentLocation == null) {
            center = null
        } else {
            zoom = 17f
            currentLocation.also { center = it }
        }

        // center can be null here, and the focus is posted anyway.
        cameraStateData.postValue(OrderMapFocus(center, focusType, zoom, true))

        // Outside the home city, the config flag "1" or an available location makes the UI search
        // an address at center; without permission or with location off, the focus is posted again
        // at zoom 17 instead.
        if (currentCity?.id != homeCity?.id) {
            if (remoteConfigManager.getCachedString("needSearchAddressOnCenterCityWhenLocationDisabled") == "1") {
                focusLocationEvent.postValue(center)
            } else if (!ThreadUtils.isLocationPermissionGranted(context) || !ThreadUtils.isLocationEnabled(context)) {
                cameraStateData.postValue(OrderMapFocus(center, focusType, 17f, true))
            } else {
                focusLocationEvent.postValue(center)
            }
        }
    }

    /**
     * Ends the loading state that onRetryRequested started and cancels a pending lookup.
     */
    override fun onFinish() {
        addressJob?.cancel()
        loadingData.postValue(false)
    }

    override fun onError(ex: Exception) {
        loadingData.postValue(false)
    }

    /**
     * Setting loading to true makes getAddress drop its results until onFinish or onError clears
     * it.
     */
    override fun onRetryRequested() {
        addressJob?.cancel()
        loadingData.postValue(true)
    }

    /**
     * Posts the new location, then recomputes the flags and camera focus from the current order.
     */
    suspend fun onUserLocationChanged(context: Context, location: Location?) {
        userLocationData.postValue(location)
        val order = repository.orderFlow.value
        updateRoutePointFlags(order)
        updateFocusedLocation(context, order)
    }

    private fun updateRouteEditFlag(order: Order) {
        val routePointCount = order.routePoints.count { it != null }
        // Editing is enabled for zero or one point.
        routeEditEnabledData.postValue(routePointCount <= 1)
    }

    /**
     * Applies the single-stop reset to the current value of the order flow.
     */
    fun resetOrderInfoIfSingleStop() = resetOrderInfoIfSingleStop(repository.orderFlow.value)

    /** A route is shown once the order has two points; until then the pin picks the pickup. */
    fun getMapMode(): MapCameraController.MapMode =
        if (multiplePointsLiveData.value == true) MapCameraController.MapMode.Route else MapCameraController.MapMode.Pin

    /**
     * With zero or one point it posts an empty route and clears the camera focus, unless the
     * current info already reports itself empty, which avoids repeated posts.
     */
    private fun resetOrderInfoIfSingleStop(order: Order) {
        val routePointCount = order.routePoints.count { it != null }
        if (routePointCount <= 1) {
            val currentInfo = orderInfoData.value
            if (!currentInfo?.isEmpty().isTrue()) {
                orderInfoData.postValue(OrderMapRoute.empty())
                cameraStateData.postValue(null)
            }
        }
    }

    private fun updateOrderInfo(item: CalculateItem) {
        // Locations are kept only when at least two points have one. Example: a single located
        // point gives an empty list.
        val locations =
            repository.orderFlow.value
                .routePoints
                .mapNotNull { it?.location }
                .let {
                    if (it.size <= 1) {
                        return@let emptyList<Location>()
                    }
                    it
                }

        // A missing price description is parsed as an empty string, and any parse failure gives an
        // empty list.
        val parsed = runCatching {
            val text = item.getResponse()?.priceDescription ?: ""
            ThreadUtils.parseCalculateText(text)
        }.getOrDefault(emptyList())

        val route = OrderMapRoute(
            locations,
            parsed,
            item.getResponse()?.description,
            item.getResponse()?.title
        )
        orderInfoData.postValue(route)
    }

    /**
     * An empty or missing tariff list resets the field to null instead of storing an empty array.
     */
    private fun updateTariffIds(order: Order) {
        val tariffs = order.tariffs
        if (tariffs.isNullOrEmpty()) {
            tariffIds = null
            return
        }
        tariffIds = tariffs.map { it.id }.toIntArray()
    }

    /**
     * Both flows run in the caller's scope. A failed update for one value is skipped, so later
     * values still arrive.
     */
    fun init(context: Context, coroutineScope: CoroutineScope) {
        // Each order value goes through the updates in this order; a failure skips the remaining
        // updates for that value only, and cancellation is rethrown so collection stops with the
        // scope.
        repository.orderFlow
            .onEach {
                try {
                    resetOrderInfoIfSingleStop(it)
                    updateFocusedLocation(context, it)
                    updateRoutePointFlags(it)
                    updateRouteEditFlag(it)
                    updateTariffIds(it)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Throwable) {
                }
            }
            .catch { }
            .launchIn(coroutineScope)

        // Each calculation result rebuilds the route info shown on the map.
        calculateRepository.get()
            .onEach { item ->
                try {
                    updateOrderInfo(item)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Throwable) {
                }
            }
            .catch { }
            .launchIn(coroutineScope)

        // Both flags accept "1" or "true" in any letter case, and anything else turns them off.
        // They are read once per init call.
        val ignoreZoom = remoteConfigManager.getCachedString("showNearbyDriversOnHomeScreenIgnoreZoom")
        showNearbyDriversIgnoreZoom = ignoreZoom == "1" || ignoreZoom.equals("true", true)
        val nearbyDrivers = remoteConfigManager.getCachedString("showNearbyDriversOnHomeScreen")
        showNearbyDrivers = nearbyDrivers == "1" || nearbyDrivers.equals("true", true)
    }

    /**
     * Restarting cancels the previous loop, and nothing starts while the flag is off. The loop
     * posts an empty list and checks again after 1 s while there is no focus location or tariff,
     * or while suggestions are loading; otherwise it fetches drivers for the focus location and
     * waits 10 s.
     */
    fun startNearDriversUpdates() {
        nearDriversJob?.cancel()
        if (!showNearbyDrivers) return
        nearDriversJob = launch(Dispatchers.IO) {
            while (isActive) {
                val location = cameraStateData.value?.location
                if (location == null || !tariffsInteractor.hasTariffs() ||
                    suggestAddressInteractor.getCurrentState() == RoutePointState.LoadingState
                ) {
                    nearDriversData.postValue(emptyList())
                    delay(1000)
                } else {
                    val drivers = driverInteractor.getNearDrivers(location, tariffIds)
                    nearDriversData.postValue(drivers)
                    delay(10000)
                }
            }
        }
    }

    /**
     * Resets the order and suggestion state and clears the camera focus, so the next update
     * refocuses from scratch.
     */
    fun clearOrder() {
        orderInteractor.resetState()
        suggestAddressInteractor.reset()
        cameraStateData.postValue(null)
    }

    /**
     * ON_START enables the pin and starts polling; ON_STOP and ON_DESTROY disable the pin and stop
     * polling, and other events are ignored.
     */
    fun onLifecycleEvent(event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_START -> {
                authInteractor.setPinEnabled(this, true)
                startNearDriversUpdates()
            }

            Lifecycle.Event.ON_STOP,
            Lifecycle.Event.ON_DESTROY -> {
                authInteractor.setPinEnabled(this, false)
                nearDriversJob?.cancel()
                nearDriversJob = null
            }

            else -> {}
        }
    }
}
