/*
 * Backs a trip's route-editing screen. It exposes LiveData derived from the trip held in
 * TripRepository and offers suspend methods that edit the route, contacts, comment and options.
 * Each edit takes a cloned Status from the repository's current value, mutates it and hands it to
 * saveTrip, which prepares the route with the trip's tariffs before saving. updateRoute recomputes
 * every LiveData field for each value the repository flow emits, collected in init, and also when
 * onPointMoved is called. The remaining methods build the comment, meet-point, edit-route and
 * address-search dialogs or arguments from the same trip, and fall back to empty versions when the
 * current value is not a Status.
 */
package com.priravik.priravik.feature.route

import android.content.Context
import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import cache.MemoryCache
import com.priravik.priravik.feature.address_search.AddressSearchArguments
import com.priravik.priravik.struct.DeliveryInfo
import com.priravik.priravik.struct.EditRoutePanelConfig
import com.priravik.priravik.struct.Option
import com.priravik.priravik.struct.RoutePointResponse
import com.priravik.priravik.struct.route_meta.RoutePoint
import com.priravik.priravik.struct.status.Status
import comment.CommentDialog
import app.extensions.isTrue
import app.extensions.openUrl
import app.extensions.orFalse
import app.interactor.AuthRepository
import app.interactor.RoutePointTracker
import app.interactor.TripDataSource
import app.interactor.TripsInteractor
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import options.copyOptions
import ui.meetpoint.MeetPointDialog
import app.model.Trip
import repository.TripRepository
import app.routepoint.model.RoutePointContent
import utils.ThreadUtils

/**
 * A repository value that is not a Status counts as no trip. Edit methods then return without
 * saving, and dialog builders pass empty or null arguments.
 */
class TripRoutePointsViewModel(
    private val repository: TripRepository,
    private val editableTripInteractor: TripDataSource,
    private val tripsInteractor: TripsInteractor,
    private val authInteractor: AuthRepository,
    private val changeCityInteractor: RoutePointTracker,
    private val memoryCache: MemoryCache,
) : EditRouteViewModel() {

    /**
     * A route counts as valid exactly when the user is logged in. The route contents are not
     * checked.
     */
    override suspend fun isRouteValid(): Boolean {
        return authInteractor.isLoggedIn()
    }

    private val _progressVisible = MutableLiveData<Boolean>()
    override val progressVisible: LiveData<Boolean> get() = _progressVisible

    /**
     * Holds the first route point's title for the current user's city, or an empty string when
     * there is no first point.
     */
    private val _distance = MutableLiveData<CharSequence>()
    override val distance: LiveData<CharSequence> get() = _distance

    /**
     * Backs routeTitle and holds the first point's subtitle as set in updateRoute.
     */
    private val _subtitle = MutableLiveData<CharSequence>()
    override val routeTitle: LiveData<CharSequence> get() = _subtitle

    private val _routeHeader = MutableLiveData<Pair<CharSequence, CharSequence>>()
    override val routeHeader: LiveData<Pair<CharSequence, CharSequence>> get() = _routeHeader

    private val _allowAdding = MutableLiveData<Boolean>()
    override val allowAdding: LiveData<Boolean> get() = _allowAdding

    private val _hasChanges = MutableLiveData<Boolean>()
    override val hasChanges: LiveData<Boolean> get() = _hasChanges

    private val _routeState = MutableLiveData<RoutePointContent>()
    override val routeState: LiveData<RoutePointContent> get() = _routeState

    private val _addEnabled = MutableLiveData<Boolean>()
    override val addEnabled: LiveData<Boolean> get() = _addEnabled

    private val _selectedIndex = MutableLiveData<Int>()
    override val selectedIndex: LiveData<Int> get() = _selectedIndex

    private val _messagePair = MutableLiveData<Pair<CharSequence, CharSequence>>()
    override val messagePair: LiveData<Pair<CharSequence, CharSequence>> get() = _messagePair

    private val _loadingState = MutableLiveData<Boolean>()
    override val loadingState: LiveData<Boolean> get() = _loadingState

    /**
     * Reads the value stored under the "CURRENCY" key and falls back to an empty string when it is
     * absent or null. A stored value that is not a String makes the cast throw.
     */
    private fun currency(): String {
        return memoryCache.get("CURRENCY") as String? ?: ""
    }

    /**
     * Returns a clone of the repository's current value, or null when that value is not a Status.
     * Edits therefore go to the clone and reach the repository only through saveTrip.
     */
    private suspend fun currentTrip(): Trip? {
        return (repository.get().value as? Status)?.clone()
    }

    /**
     * Tariffs are fetched and passed to prepareRoute before saving, so the stored route is
     * prepared for the trip's current tariffs. The LiveData fields are not touched here; they
     * change only through updateRoute.
     */
    private suspend fun saveTrip(trip: Trip) {
        if (trip !is Status) return
        val tariffs = editableTripInteractor.getTariffs(trip)
        tripsInteractor.prepareRoute(trip, tariffs.toMutableList(), false)
        repository.save(trip)
    }

    /**
     * Splits the priced route into the first point and the points after it, then derives every
     * LiveData field from them. Example: for route [P0, P1, P2, P3], where P1 and P2 have
     * responses and P3 has none, filledCount is 2. The title then comes from getRouteText, the
     * subtitle is empty, selectedIndex is 2 and loadingState is false.
     */
    private suspend fun updateRoute(trip: Trip?) {
        if (trip !is Status) return

        val ctx = currency()
        val tariffs = editableTripInteractor.getTariffs(trip)
        val route = trip.routePoints(ctx, tariffs.firstOrNull())

        val first = route.firstOrNull()
        // On an empty route, subList(1, 0) throws and points becomes null. A null points then
        // gives filledCount 0 and hasChanges false.
        val points = try {
            route.subList(1, route.size)
        } catch (ex: Throwable) {
            null
        }
        val secondPoint = points?.firstOrNull()
        val lastPoint = points?.lastOrNull()
        _progressVisible.setValue(first != null && first.meta?.progressVisible.isTrue())

        _distance.setValue(first?.getTitle(authInteractor.getCurrentUser().city?.id) ?: "")
        _subtitle.setValue(first?.getSubtitle(false) ?: "")
        // When the first point's meta or isEditable is missing, adding depends only on whether the
        // first point has a response. An explicit false disables adding, and with no first point
        // the result is false.
        _allowAdding.setValue(
            if (first?.meta?.isEditable ?: true) {
                first?.response != null
            } else {
                false
            },
        )
        _routeHeader.setValue(
            Pair(
                first?.meta?.title ?: "",
                ThreadUtils.getContactText(trip.deliveryInfo, first, 0) ?: "",
            ),
        )

        val filledCount = points?.count { it.response != null } ?: 0

        // When no point is filled, the second point's own name is shown. If that name is null, or
        // any point is filled, the text comes from getRouteText over the filled responses.
        val updateText = (if (filledCount == 0 && secondPoint != null) {
            secondPoint.getName()
        } else null) ?: ThreadUtils.getRouteText(
            authInteractor.getCurrentUser().city?.id,
            points?.mapNotNull { it.response },
        )

        val second = if (filledCount == 1 && secondPoint != null) {
            secondPoint.getSubtitle(false) ?: ""
        } else ""

        _hasChanges.setValue(
            (if (points != null) {
                points.isNotEmpty()
            } else null).orFalse(),
        )

        _routeState.setValue(
            RoutePointContent(
                title = updateText,
                subtitle = second,
                pointsCount = filledCount,
                isServicePoint = false,
            ),
        )

        // Adding is enabled only when at least one point is filled and the last point carries no
        // meta. In that case a trip without allowedChanges allows it; otherwise routeEditable
        // decides, with null meaning false.
        val enabled = if (filledCount > 0 && lastPoint?.meta == null) {
            trip.allowedChanges?.let { it.routeEditable.orFalse() } ?: true
        } else false
        _addEnabled.setValue(enabled)

        // The selected index equals the number of filled points after the first.
        _selectedIndex.setValue(filledCount)

        _loadingState.setValue(secondPoint?.meta?.isEditable.orFalse() && filledCount == 1)

        _messagePair.setValue(
            Pair(
                secondPoint?.meta?.title ?: "",
                ThreadUtils.getContactText(trip.deliveryInfo, secondPoint, 1) ?: "",
            ),
        )
    }

    /**
     * The sender flag picks the sender fields; otherwise the recipient fields are set.
     * DeliveryInfo is created first so the ?. assignments below always find an object.
     */
    override suspend fun sendRouteContact(
        sender: Boolean,
        name: String?,
        phone: String?,
    ) {
        val trip = currentTrip() as? Status ?: return
        trip.deliveryInfo = trip.deliveryInfo ?: DeliveryInfo()
        if (sender) {
            trip.deliveryInfo?.senderName = name
            trip.deliveryInfo?.senderPhone = phone
        } else {
            trip.deliveryInfo?.recipientName = name
            trip.deliveryInfo?.recipientPhone = phone
        }
        saveTrip(trip)
    }

    /**
     * Builds a marketplace URL from the first tariff, the account's userId (0 when missing) and
     * token, the city code and the route. It opens the URL only when both the URL and the context
     * exist, and always returns null.
     */
    override suspend fun getSubtitleText(context: Context?): String? {
        val trip = currentTrip() as? Status ?: return null
        val tariffs = editableTripInteractor.getTariffs(trip)
        val tariff = tariffs.firstOrNull()
        val json = ThreadUtils.getMarketplaceUrl(
            tariff,
            authInteractor.getCountries()?.userId ?: 0L,
            authInteractor.getCountries()?.token,
            authInteractor.getCurrentUser().city?.code,
            trip.route,
        )
        if (json != null && context != null) {
            openUrl(context, json, false)
        }
        return null
    }

    override suspend fun getPointChangeWarning(index: Int?): CharSequence? {
        return (currentTrip() as? Status)?.editConfirmation
    }

    /**
     * A non-Status trip or a null option leaves the trip unsaved.
     */
    suspend fun changeOption(option: Option?) {
        val trip = currentTrip() as? Status ?: return
        option ?: return
        trip.updateOptions(mutableListOf(option), false)
        saveTrip(trip)
    }

    suspend fun setDeliveryInfo(info: String?) {
        val trip = currentTrip() as? Status ?: return
        trip.deliveryInfo = trip.deliveryInfo ?: DeliveryInfo()
        trip.deliveryInfo?.comment = info
        saveTrip(trip)
    }

    /**
     * With no Status trip, the dialog opens empty and its listener does nothing.
     */
    override suspend fun resolvePointPlace(point: RoutePoint?): CommentDialog {
        val trip = currentTrip()
        if (trip !is Status) {
            return CommentDialog.newInstance(
                null,
                null,
                null,
                object : CommentDialog.Listener {
                    override fun onCommentChanged(comment: String?, options: List<Option>?) {}
                },
            )
        }

        val info = trip.deliveryInfo?.comment
        // A given point supplies its own place hint. Without one, the hint comes from the first
        // priced route point whose meta type is "delivery".
        val pickedPlace = if (point != null) {
            point.meta?.placeHint
        } else {
            val ctx = currency()
            val route = trip.routePoints(ctx, editableTripInteractor.getTariffs(trip).firstOrNull())
            route.firstOrNull { it.meta?.type == "delivery" }?.meta?.placeHint
        }

        val options = trip.options?.copyOptions()
        return CommentDialog.newInstance(
            info,
            pickedPlace,
            options,
            object : CommentDialog.Listener {
                override fun onCommentChanged(comment: String?, options: List<Option>?) {
                    // The comment is saved first, then each option in turn. Each call reads the
                    // trip again and saves on its own, so n options cause n + 1 saves.
                    launch {
                        setDeliveryInfo(comment)
                        options?.forEach { changeOption(it) }
                    }
                }
            },
        )
    }

    /** After a point was dragged to another place, the route fields are rebuilt from the trip. */
    suspend fun onPointMoved(index: Int) = updateRoute(currentTrip())

    /**
     * A negative index or an empty route is ignored. An index inside the route replaces that
     * entry, and any larger index appends, so with 3 entries index 5 lands at position 3. Index 0
     * is also passed to changeCityInteractor before saving.
     */
    suspend fun setRoutePoint(index: Int, point: RoutePointResponse) {
        val trip = currentTrip() as? Status ?: return
        if (trip.route.isEmpty() || index < 0) return

        if (index < trip.route.size) {
            trip.route[index] = point
        } else {
            trip.route.add(point)
        }

        if (index == 0) {
            changeCityInteractor.addRoutePoint(point)
        }

        saveTrip(trip)
    }

    /**
     * The dialog works on a local list of the non-null route entries, and the move and remove
     * listeners change only that list, not the trip. moveListener removes first and then inserts,
     * so moving from 0 to 2 turns [A, B, C] into [B, C, A].
     */
    override suspend fun createEditDialog(
        callbacks: EditRouteDialog.EditRouteDialogCallbacks?,
    ): EditRouteDialog {
        val trip = currentTrip()
        val currentCity = authInteractor.getCurrentUser().city
        return if (trip is Status) {
            val points = ArrayList(trip.route.filterNotNull())
            // A trip without allowedChanges is editable. Otherwise the dialog is read-only unless
            // routeEditable is true.
            val isReadOnly = trip.allowedChanges?.let { !it.routeEditable.orFalse() } ?: false
            EditRouteDialog.newInstance(
                EditRoutePanelConfig(
                    currentCity = currentCity?.id,
                    moveListener = { from: Int, to: Int -> points.add(to, points.removeAt(from)) },
                    removeListener = { index: Int -> points.removeAt(index) },
                    isReadOnly = isReadOnly,
                ),
                points,
                callbacks,
            )
        } else {
            EditRouteDialog.newInstance(
                EditRoutePanelConfig(
                    currentCity = currentCity?.id,
                ),
                ArrayList(),
                callbacks,
            )
        }
    }

    override suspend fun pickMeetPoint(
        index: Int,
        defaultMeetHint: String,
        callbacks: MeetPointDialog.Listener,
    ): MeetPointDialog {
        val trip = currentTrip()
        if (trip !is Status) {
            return MeetPointDialog.newInstance(callbacks, index, null, defaultMeetHint)
        }
        // Index 0 requests the contact with true; every other index requests it with false.
        val contact = editableTripInteractor.getDeliveryContact(trip, index == 0)
        val ctx = currency()
        val route = trip.routePoints(ctx, editableTripInteractor.getTariffs(trip).firstOrNull())
        val item = route.getOrNull(index)
        val placeId = item?.response
        val currentPoint = item?.meta?.title ?: defaultMeetHint
        val hasSelectAddressHint = editableTripInteractor.isMeetPointExtend(trip)
        // Delivery trips do not allow the meet point to be typed in.
        val canInputMeetPoint = !editableTripInteractor.isDelivery(trip)
        val tariffs = editableTripInteractor.getTariffs(trip)
        val meta = tariffs.firstOrNull()?.routeMeta?.points
            ?.getOrNull(index)
            ?.meetPoint
        // The meet point is required unless the tariff's meta for this point exists and says otherwise.
        val showAutoChoice = !(meta != null && meta.isRequired == false)

        val contactName = contact?.first
        val contactPhone = contact?.second

        return MeetPointDialog.newInstance(
            callbacks,
            index,
            placeId,
            currentPoint,
            hasSelectAddressHint,
            canInputMeetPoint,
            contactName,
            contactPhone,
            meetPointRequired = showAutoChoice,
        )
    }

    /**
     * currentPoint is the priced route point at this position, or null when the position is out of
     * range. points, by contrast, passes the raw trip.route list.
     */
    override suspend fun buildPointArgs(
        context: Context?,
        position: Int,
        title: String?,
    ): Bundle {
        val trip = currentTrip()
        if (trip !is Status) {
            return AddressSearchArguments.buildArguments(
                context = context,
                position = position,
                currentPoint = null,
                points = ArrayList(),
                tariffs = ArrayList(),
                date = null,
            )
        }
        val ctx = currency()
        val tariffs = editableTripInteractor.getTariffs(trip)
        val route = trip.routePoints(ctx, tariffs.firstOrNull())
        val routePoint = route.getOrNull(position)
        return AddressSearchArguments.buildArguments(
            context = context,
            position = position,
            currentPoint = routePoint,
            points = trip.route,
            tariffs = editableTripInteractor.getTariffs(trip),
            date = trip.searchQuery,
            title = title,
        )
    }

    /**
     * Equal or out-of-range indexes do nothing, and a null entry at fromIndex leaves the route
     * unsaved. toIndex applies after the removal, so moving from 1 to 3 turns [A, B, C, D] into
     * [A, C, D, B].
     */
    override suspend fun movePoint(fromIndex: Int, toIndex: Int) {
        try {
            val trip = currentTrip()
            if (trip is Status) {
                if (fromIndex == toIndex || fromIndex < 0 || toIndex < 0 ||
                    fromIndex >= trip.route.size || toIndex >= trip.route.size
                ) {
                    return
                }
                trip.route.getOrNull(fromIndex)?.let {
                    trip.route.removeAt(fromIndex)
                    trip.route.add(toIndex, it)
                    saveTrip(trip)
                }
            }
        } catch (ex: CancellationException) {
            // Cancellation is rethrown so a cancelled caller still stops. Only other failures
            // reach the empty handler below.
            throw ex
        } catch (ex: Throwable) {
            // Failures other than cancellation while editing the route are ignored.
        }
    }

    override suspend fun removePoint(index: Int) {
        try {
            val trip = currentTrip()
            if (trip is Status) {
                // The first slot is set to null rather than removed, so the route keeps its first
                // position and later points keep their indexes. Other indexes are removed; an
                // out-of-range index throws, and the exception is swallowed below.
                if (index == 0) {
                    trip.route[0] = null
                } else {
                    trip.route.removeAt(index)
                }
                saveTrip(trip)
            }
        } catch (ex: CancellationException) {
            throw ex
        } catch (ex: Throwable) {
            // Failures other than cancellation while editing the route are ignored.
        }
    }

    /**
     * Only an existing, non-null entry at this index is changed and saved. Out-of-range indexes do
     * nothing.
     */
    override suspend fun setRoutePointComment(index: Int, text: String?) {
        val trip = currentTrip()
        if (trip is Status) {
            val point = trip.route.getOrNull(index)
            point?.let {
                it.comment = text
                saveTrip(trip)
            }
        }
    }

    /**
     * Kotlin runs property initializers and init blocks in declaration order, so the LiveData
     * fields above already exist when this collector starts. Moving this block above them could
     * let a value that arrives at once reach fields that are still null. The collection runs in
     * viewModelScope and ends when the ViewModel is cleared.
     */
    init {
        // A failed update for one value is skipped, so later repository values still update the
        // route state.
        repository.get()
            .onEach {
                try {
                    updateRoute(it)
                } catch (ex: CancellationException) {
                    throw ex
                } catch (ex: Throwable) {
                }
            }
            .catch { }
            .launchIn(viewModelScope)
    }
}
