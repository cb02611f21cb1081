/*
 * Holds a screen's favorite route templates in LiveData and drives their loading, selection,
 * reordering and clearing. At construction it checks login, then either shows cached favorites at
 * once or launches a delayed fetch through the favorites interactor. Later refreshes go through
 * updateFavorites, which will not start while the first load or another refresh is still running.
 * Each favorites value is paired with the user's city id at load time, so a city change can be
 * spotted and shown as an empty state before refetching. Other actions report back through
 * one-shot events for prompts, errors and messages.
 */
package com.priravik.priravik.feature.main.favorites

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import cache.MemoryCache
import com.priravik.base.R
import com.priravik.priravik.feature.core.CoroutineViewModel
import com.priravik.priravik.struct.Template
import com.priravik.priravik.struct.route_meta.RoutePoint
import app.data.OrderRepository
import debug.DebugManagerWrapper
import app.extensions.isTrue
import app.interactor.AuthRepository
import app.interactor.FavoritesInteractor
import app.interactor.OrderInteractor
import app.interactor.RoutePointTracker2
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import ui.controls.SingleLiveEvent
import utils.ThreadUtils

class FavoritesViewModel(
    private val memoryCache: MemoryCache,
    private val favoritesInteractor: FavoritesInteractor,
    private val authInteractor: AuthRepository,
    private val orderRepository: OrderRepository,
    private val orderInteractor: OrderInteractor,
    private val suggestAddressInteractor: RoutePointTracker2,
    private val debugManagerWrapper: DebugManagerWrapper
) : CoroutineViewModel() {

    /**
     * First is whether the user is logged in; second is whether the debug manager reports Play
     * services available, and false when there is no debug manager.
     */
    private val _loadingFlags = MutableLiveData<Pair<Boolean, Boolean>>()
    val loadingFlags: LiveData<Pair<Boolean, Boolean>> = _loadingFlags

    private val _ordering = MutableLiveData<Boolean>()
    val ordering: LiveData<Boolean> = _ordering

    private val _authorized = MutableLiveData<Boolean>()
    val authorized: LiveData<Boolean> = _authorized

    private val _orderError = SingleLiveEvent<Unit>()
    val orderError: LiveData<Unit> = _orderError

    /**
     * The city id stored here is what updateFavorites compares against the current city.
     */
    private val _favorites = MutableLiveData<Pair<List<Template>, Int?>>()
    val favorites: LiveData<Pair<List<Template>, Int?>> = _favorites

    private val _empty = MutableLiveData<Boolean>()
    val empty: LiveData<Boolean> = _empty

    private val _selectedId = SingleLiveEvent<Long>()
    val selectedId: LiveData<Long> = _selectedId

    private val _routePrompt = SingleLiveEvent<Pair<Long, List<RoutePoint>>>()
    val routePrompt: LiveData<Pair<Long, List<RoutePoint>>> = _routePrompt

    private val _message = SingleLiveEvent<String>()
    val message: LiveData<String> = _message

    /**
     * Empty when the debug manager is absent.
     */
    val templates: List<Template>
        get() {
            return debugManagerWrapper.getDebugManager()?.templates ?: emptyList()
        }

    /**
     * While this initial fetch is active, updateFavorites does nothing.
     */
    private var loadJob: Job? = null

    init {
        // Besides returning login state, this posts loadingFlags and authorized.
        if (refreshAuthorization()) {
            // An empty cached list is handled the same as a missing one, so it triggers a fetch.
            val cachedFavorites =
                (memoryCache.get("Favorites") as? List<Template>)?.takeIf { it.isNotEmpty() }
            if (cachedFavorites != null) {
                // On the main thread the value is set directly, so observers see it at once;
                // otherwise it is posted.
                if (ThreadUtils.isMainThread()) _empty.value = false else _empty.postValue(false)
                _authorized.postValue(true)
                if (ThreadUtils.isMainThread()) _favorites.value = cachedFavorites to currentCityId else _favorites.postValue(cachedFavorites to currentCityId)
            } else {
                if (ThreadUtils.isMainThread()) _empty.value = true else _empty.postValue(true)
                _authorized.postValue(false)
                loadJob = launch {
                    // A null result from the interactor becomes an empty list.
                    delay(500)
                    val templates = favoritesInteractor.getTemplates(true) ?: emptyList()
                    _empty.postValue(false)
                    _authorized.postValue(true)
                    _favorites.postValue(templates to currentCityId)
                }
            }
        } else {
            // A logged-out user gets an empty list that is not marked empty.
            if (ThreadUtils.isMainThread()) _empty.value = false else _empty.postValue(false)
            if (ThreadUtils.isMainThread()) _favorites.value = emptyList<Template>() to currentCityId else _favorites.postValue(emptyList<Template>() to currentCityId)
        }
    }

    fun selectFavorite(favoriteId: Long, optionId: Int? = null) {
        launch {
            val currentOrder = orderRepository.order.routePoints(loadCurrency())
            // Only points whose meta is null or has type "point" are counted.
            val pointsCount = currentOrder
                .filter { it.meta == null || it.meta?.type == "point" }
                .size
            val favorite = favoritesInteractor.getFavoriteTemplates()?.firstOrNull { it.id == favoriteId }
            when {
                // An order is built directly when the template type is 0, the route has at most
                // one point, or an option is given. For example, with two points, template type 1
                // and no option, a route prompt is posted instead. If no template matches the id,
                // only the last two conditions can apply.
                favorite?.type == 0 || pointsCount <= 1 || optionId != null -> {
                    suggestAddressInteractor.cancel()
                    orderInteractor.createOrderFromFavorite(favoriteId, optionId)
                    _selectedId.postValue(favoriteId)
                }
                else -> {
                    _routePrompt.postValue(favoriteId to currentOrder)
                }
            }
        }
    }

    fun setFavoriteOrder(fromId: Long, toId: Long, favorites: List<Template>) {
        // This stays false while the move runs and becomes true afterwards, whether or not it
        // succeeded.
        _ordering.postValue(false)
        launch {
            val result = favoritesInteractor.moveFavorite(fromId, toId)

            if(result == false)
            {
                _orderError.postValue(Unit)
            }

            _ordering.postValue(true)
            // The list is refetched only after a successful move.
            if (result) {
                updateFavorites()
            }
        }
    }

    private var updateJob: Job? = null
    fun updateFavorites() {
        // Because of short-circuiting, refreshAuthorization runs only when neither job is active.
        if (!loadJob?.isActive.isTrue() && !updateJob?.isActive.isTrue() && refreshAuthorization()) {
            updateJob = launch {
                val favorites = _favorites.value
                // Also true before any favorites were posted. The empty state is shown for 500 ms
                // before the refetch.
                if (favorites?.second != currentCityId) {
                    _empty.postValue(true)
                    _authorized.postValue(false)

                    delay(500)
                }
                val templates = favoritesInteractor.getTemplates(true) ?: emptyList()
                _empty.postValue(false)
                _authorized.postValue(true)
                _favorites.postValue(templates to currentCityId)
            }
        }
    }

    private val currentCityId: Int?
        get() = authInteractor.getCurrentUser().city?.id

    private fun refreshAuthorization(): Boolean {
        val authorized = authInteractor.isLoggedIn()
        val isGooglePlayServicesAvailable = debugManagerWrapper.getDebugManager()?.isGooglePlayServicesAvailable().isTrue()
        _loadingFlags.postValue(authorized to isGooglePlayServicesAvailable)
        _authorized.postValue(authorized)
        return authorized
    }

    fun clearHistoryAddresses(context: Context) {
        launch {
            val result = favoritesInteractor.deleteAllFavorites()
            if (result.success.isTrue()) {
                updateFavorites()
                // The result message is shown as is, or as an empty string when it is null.
                _message.postValue(result.message ?: "")
            } else {
                _message.postValue(context.getString(R.string.ProgramErrorMsg))
            }
        }
    }

    /**
     * Null when the cache has no entry or the entry is not a String.
     */
    private fun loadCurrency() = memoryCache.get("CURRENCY") as? String
}
