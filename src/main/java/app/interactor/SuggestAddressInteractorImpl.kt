/*
 * Suggests an address for a route point from the device location. setRoutePoint starts a job that
 * reads the profile settings and either reuses a cached location or requests a fresh one. It then
 * checks that location's accuracy, radius and movement against the last used location, and
 * resolves it to a RoutePointResponse. Progress goes out through a replaying shared flow as
 * Loading, Result or Error states, and each completed run ends in Idle. cancel and reset stop the
 * job and any pending location listener, then emit Error followed by Idle; reset also forgets the
 * last location.
 */
package app.interactor

import android.location.Location
import config.AppComponent
import app.extensions.toText
import location.LocationCallback
import location.LocationCenter
import location.LocationState
import logging.Logger
import app.settings.AppConfig
import app.utils.distanceOf
import com.priravik.priravik.struct.RoutePointResponse
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow

class SuggestAddressInteractorImpl(
  private val locationCenter: LocationCenter,
  private val settingsInteractor: SettingsRepository,
  private val addressInteractor: AddressSearchRepository
) : RoutePointTracker2 {

  /**
   * SupervisorJob keeps one failed child from cancelling the whole scope. The handler prints the
   * failure and calls cancel, so observers still get Error and then Idle.
   */
  private val scope = CoroutineScope(
    SupervisorJob()
      .plus(Dispatchers.Default)
      .plus(object : AbstractCoroutineContextElement(CoroutineExceptionHandler),
        CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
          exception.printStackTrace()
          this@SuggestAddressInteractorImpl.cancel(Exception())
        }
      })
  )

  @Volatile
  private var activeRequest: LocationCallback? = null
  @Volatile
  private var lastLocation: Location? = null
  @Volatile
  private var startJob: Job? = null
  @Volatile
  private var cancelJob: Job? = null

  /**
   * replay = 1 keeps only the latest state. New collectors receive it, and getCurrentState reads
   * it from the replay cache.
   */
  private val stateFlow = MutableSharedFlow<RoutePointState>(replay = 1)

  /**
   * Emits the states from a separate job kept in cancelJob, so a later setRoutePoint can cancel it
   * before it overwrites that run's states.
   */
  private fun cancel(throable: Throwable?) {
    if (AppComponent.getAppConfig().isDebugMode)
      Logger.i("[SuggestAddress] Cancel ${Thread.currentThread().id}")
    startJob?.cancel()
    activeRequest?.let { locationCenter.removeUpdates(it) }
    cancelJob = scope.launch {
      changeState(
        RoutePointState.ErrorState(throable),
        RoutePointState.IdleState
      )
    }
  }

  /**
   * States are emitted in argument order, so the replay cache ends up holding the last one, for
   * example Idle after an Error/Idle pair.
   */
  private suspend fun changeState(vararg states: RoutePointState) {
    if (AppComponent.getAppConfig().isDebugMode)
      Logger.i("[SuggestAddress] changeState: ${states.joinToString { it::class.java.simpleName }}")
    states.forEach {
      stateFlow.emit(it)
    }
  }

  /**
   * Returns null when there is no location or the repository finds nothing. The float accuracy is
   * truncated, so 12.7 becomes 12.
   */
  private suspend fun getAddressViaLocation(location: Location?): RoutePointResponse? {
    if (AppComponent.getAppConfig().isDebugMode)
      Logger.i("[SuggestAddress] getAddressViaLocation")
    return if (location != null) {
      addressInteractor
        .getRoutePoint(location.latitude, location.longitude)
        ?.apply {
          accuracy = location.accuracy.toInt()
          type = RoutePointResponse.Type.Suggested
        }
    } else {
      null
    }
  }

  /**
   * Falls back to lastKnown only when awaitLastKnown yields null.
   */
  private suspend fun getCachedLocation(): Location? {
    return locationCenter.awaitLastKnown() ?: locationCenter.lastKnown()
  }

  /**
   * Waits for a one-shot callback that resumes with the first update, or with null when the
   * provider reports STOPPED; both paths unregister it. A timeout is caught and turned into null.
   * ensureActive rethrows when the calling job itself was cancelled, so cancellation is not
   * reported as a missing fix.
   */
  private suspend fun getLocation(timeoutMillis: Long): Location? {
    return try {
      if (AppComponent.getAppConfig().isDebugMode)
        Logger.i("[SuggestAddress] getLocation $timeoutMillis")
      withTimeout(timeoutMillis) {
        suspendCancellableCoroutine<Location?> { continuation ->
          activeRequest = object : LocationCallback() {
            override fun onLocationUpdated(location: Location?) {
              locationCenter.removeUpdates(this)
              continuation.resume(location)
            }

            override fun onStateChanged(state: LocationState, broadCast: Any?) {
              if (state == LocationState.STOPPED) {
                locationCenter.removeUpdates(this)
                continuation.resume(null)
              }
            }
          }
          activeRequest?.let {
            locationCenter.requestUpdates(it)
            // Child of the timeout scope that waits on awaitStop while the update request is
            // pending.
            launch { locationCenter.awaitStop() }
          }
        }
      }
    } catch (throwable: Throwable) {
      // Timeout or cancellation: drop the pending location listener
      activeRequest?.let {
        locationCenter.removeUpdates(it)
        activeRequest = null
      }
      currentCoroutineContext().ensureActive()
      null
    }
  }

  /**
   * Strict comparison, so with a limit of 20 an accuracy of 15 passes and 20 fails. A location
   * without accuracy always fails.
   */
  private fun checkAccuracy(
    suggestAddressParams: AppConfig?,
    location: Location?
  ): Boolean {
    val minAccuracy = suggestAddressParams
    return minAccuracy != null
        && location != null
        && location.hasAccuracy()
        && location.accuracy < minAccuracy.accuracy
  }

  /**
   * True means the device has not moved at least the configured distance, or a value is missing.
   * For example, 30 m against a setting of 50 gives true.
   */
  private fun checkMovement(
    suggestAddressParams: AppConfig?,
    lastLocation: Location?,
    location: Location?
  ): Boolean {
    return (suggestAddressParams == null
        || location == null
        || lastLocation == null
        || location.distanceTo(lastLocation) < suggestAddressParams.distance)
  }

  /**
   * The radius setting is multiplied by 1000 before comparison, so 2 gives a limit of 2000.
   */
  private fun checkRadius(
    suggestAddressParams: AppConfig?,
    location: Location?
  ): Boolean {
    val radius = suggestAddressParams
    return radius != null
        && location != null
        && location.distanceOf() < radius.radius * 1000
  }

  override fun getCurrentState(): RoutePointState? {
    return stateFlow.replayCache.firstOrNull()
  }

  override fun setRoutePoint(routePoint: RoutePointResponse?) {
    if (AppComponent.getAppConfig().isDebugMode)
      Logger.i("[SuggestAddress] Start (current state: ${getCurrentState()?.javaClass?.simpleName}, job active: ${startJob?.isActive.toText()})")
    // While a lookup shows Loading, further calls are ignored rather than restarting it.
    if (getCurrentState() != RoutePointState.LoadingState) {
      cancelJob?.cancel()
      startJob?.cancel()
      startJob = scope.launch {
        run {
          val suggestAddressParams = settingsInteractor.getProfile()
          if (suggestAddressParams == null) {
            changeState(RoutePointState.ErrorState())
            return@run
          }

          val cachedLocation = getCachedLocation()
          // Reuse the cached location when it is still usable, otherwise request a fresh one
          val actualLocation =
            if (checkRadius(suggestAddressParams, cachedLocation)
              && checkMovement(suggestAddressParams, lastLocation, cachedLocation)
              && (lastLocation == null || checkRadius(suggestAddressParams, lastLocation))
            ) {
              cachedLocation
            } else {
              // Loading is shown before the wait of up to 4000 ms. A missing fix falls back to the
              // cached location.
              changeState(RoutePointState.LoadingState)
              getLocation(4000) ?: cachedLocation
            }

          val isValidAccuracy = checkAccuracy(suggestAddressParams, actualLocation)
          val isLastRadiusValid = lastLocation != null
              && checkRadius(suggestAddressParams, lastLocation)
          val isMovementValid = checkMovement(suggestAddressParams, lastLocation, actualLocation)
          val isRadiusValid = checkRadius(suggestAddressParams, actualLocation)

          // A non-suggested point is replaced only after real movement. With no lastLocation,
          // isMovementValid is true, so such a point is never replaced on the first run. A
          // suggested or null point needs good accuracy plus any one change, and any accurate
          // first run qualifies.
          val isResult = if (routePoint != null && routePoint.type != RoutePointResponse.Type.Suggested)
            isValidAccuracy && !isMovementValid && (!isRadiusValid || !isLastRadiusValid || lastLocation == null)
          else (isValidAccuracy
              && (!isRadiusValid || !isMovementValid || !isLastRadiusValid || lastLocation == null))

          if (!isResult) {
            changeState(RoutePointState.ErrorState())
            return@run
          }

          changeState(RoutePointState.LoadingState)
          delay(400)

          val routePointResponse = getAddressViaLocation(actualLocation)
          if (routePointResponse == null)
            changeState(RoutePointState.ErrorState(Exception()))
          else
            changeState(RoutePointState.ResultState(routePointResponse))
          // Updated after every lookup attempt, even one that found no address.
          lastLocation = actualLocation
        }
        // Reached after every return from run, including the early error exits.
        changeState(RoutePointState.IdleState)
      }
    }
  }

  override fun cancel() {
    cancel(null)
  }

  override val state: Flow<RoutePointState> = stateFlow.asSharedFlow()

  /**
   * lastLocation is cleared before cancelling, so the next run is compared with nothing.
   */
  override fun reset() {
    if (AppComponent.getAppConfig().isDebugMode)
      Logger.i("[SuggestAddress] Reset")
    lastLocation = null
    cancel()
  }
}
