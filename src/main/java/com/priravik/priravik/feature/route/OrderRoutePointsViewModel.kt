/*
 * Mirrors the order held in repository.orderFlow into the LiveData the route panel observes, and
 * forwards the user's route edits to the order interactor and the repository. The init block
 * collects the flow in viewModelScope. Each emitted order runs updateRoutePoints, which treats the
 * first route point as the source and the rest as destinations, then derives every exposed value
 * from them. The dialog and argument builders read the flow's current value when they are called,
 * so they use whatever order was last emitted. Contacts, notes, options and point changes go to
 * orderInteractor, and the UI learns of the result only through the next emission.
 */
package com.priravik.priravik.feature.route

import android.content.Context
import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.data.OrderRepository
import app.extensions.EventTracker
import app.extensions.hasText
import app.extensions.isTrue
import app.interactor.AuthRepository
import app.interactor.OrderInteractor
import comment.CommentDialog
import app.routepoint.model.RoutePointContent
import com.priravik.base.R
import com.priravik.priravik.feature.address_search.AddressSearchArguments
import com.priravik.priravik.struct.EditRoutePanelConfig
import com.priravik.priravik.struct.Option
import com.priravik.priravik.struct.Order
import com.priravik.priravik.struct.RoutePointResponse
import com.priravik.priravik.struct.ServiceRoutePoint
import com.priravik.priravik.struct.route_meta.RoutePoint
import cache.MemoryCache
import utils.ThreadUtils
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import ui.meetpoint.MeetPointDialog
import options.copyOptions

class OrderRoutePointsViewModel(
    private val authInteractor: AuthRepository,
    private val orderInteractor: OrderInteractor,
    private val repository: OrderRepository,
    private val memoryCache: MemoryCache
) : EditRouteViewModel() {

    /**
     * Each private MutableLiveData backs one overridden LiveData of the base class, and only
     * updateRoutePoints writes any of them.
     */
    private val _progressVisible = MutableLiveData<Boolean>()
    override val progressVisible: LiveData<Boolean> = _progressVisible
    private val pointTitle = MutableLiveData<CharSequence>()
    override val distance: LiveData<CharSequence> = pointTitle
    private val pointSubtitle = MutableLiveData<CharSequence>()
    override val routeTitle: LiveData<CharSequence> = pointSubtitle
    private val pointMeta = MutableLiveData<Pair<CharSequence, CharSequence>>()
    override val routeHeader: LiveData<Pair<CharSequence, CharSequence>> = pointMeta
    private val pointEditable = MutableLiveData<Boolean>()
    override val allowAdding: LiveData<Boolean> = pointEditable
    private val hasRoutePoints = MutableLiveData<Boolean>()
    override val hasChanges: LiveData<Boolean> = hasRoutePoints
    private val routePanelState = MutableLiveData<RoutePointContent>()
    override val routeState: LiveData<RoutePointContent> = routePanelState
    private val addPointAllowed = MutableLiveData<Boolean>()
    override val addEnabled: LiveData<Boolean> = addPointAllowed
    private val pointCount = MutableLiveData<Int>()
    override val selectedIndex: LiveData<Int> = pointCount
    private val deliveryMeta = MutableLiveData<Pair<CharSequence, CharSequence>>()
    override val messagePair: LiveData<Pair<CharSequence, CharSequence>> = deliveryMeta
    private val deliveryAvailable = MutableLiveData<Boolean>()
    override val loadingState: LiveData<Boolean> = deliveryAvailable

    /**
     * Falls back to an empty string when the cache has no "CURRENCY" entry.
     */
    private fun getCurrency(): String = memoryCache.get("CURRENCY") as String? ?: ""

    /**
     * Returns null when the first tariff does not allow address input or there is no delivery
     * info. Otherwise it returns the sender's name and phone, or the recipient's when sender is
     * false.
     */
    private fun getContactPair(sender: Boolean): Pair<String?, String?>? {
        if (isAddressInputAllowed().not()) {
            return null
        }

        if (sender) {
            val deliveryInfo = orderInteractor.getDeliveryInfo()
            if (deliveryInfo != null) {
                return Pair(deliveryInfo.senderName(), deliveryInfo.senderPhone())
            }
        } else {
            val deliveryInfo = orderInteractor.getDeliveryInfo()

            if (deliveryInfo != null) {
                return Pair(deliveryInfo.recipientName(), deliveryInfo.recipientPhone())
            }
        }

        return null
    }

    /**
     * A missing or empty tariff list counts as false here and in isAddressInputAllowed.
     */
    private fun isSenderPointEnabled(): Boolean = repository.orderFlow.value.tariffs?.firstOrNull()?.isDelivery() ?: false

    private fun isAddressInputAllowed(): Boolean = repository.orderFlow.value.tariffs?.firstOrNull()?.isMeetPointExtend() ?: false

    /**
     * Every order emission refreshes all LiveData. A failed update for one order is skipped, so
     * later orders still update it.
     */
    init {
        // Cancellation is rethrown so the collection stops with viewModelScope. Any other failure
        // skips only that emission.
        repository.orderFlow
            .onEach {
                try {
                    it.updateRoutePoints()
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Throwable) {
                }
            }
            .catch { /* Ignore */ }
            .launchIn(viewModelScope)
    }

    /**
     * With three route points, source is index 0, destinations is [1, 2], lastDestination is index
     * 1 and destination is index 2. size counts only the destinations that have a response.
     */
    private suspend fun Order.updateRoutePoints() {
        val currency = getCurrency()
        val routePoints = routePoints(currency)
        val source = routePoints.firstOrNull()
        // subList(1, 0) throws on an empty route, so destinations is null there. A one-point route
        // gives an empty list.
        val destinations = try {
            routePoints.subList(1, routePoints.size)
        } catch (ignored: Throwable) {
            null
        }
        val lastDestination = destinations?.firstOrNull()
        val destination = destinations?.lastOrNull()
        val responses = destinations?.mapNotNull { it.response() }
        val size = responses?.size ?: 0

        // Shown only when a source exists and its meta title has text.
        _progressVisible.value = source != null && source.meta()?.title().hasText()

        pointTitle.value = if (source != null) source.getTitle(authInteractor.getCurrentUser().city()?.id()) ?: "" else ""

        pointSubtitle.value = source?.getSubtitle(false) ?: ""

        // A missing meta counts as editable, but the source must also have a response. With no
        // source this is false.
        pointEditable.value = (source?.run { meta() }?.isEditable() ?: true) && source?.response() != null

        pointMeta.value = Pair(
                source?.meta()?.label() ?: "",
                ThreadUtils.getContactText(deliveryInfo, source, 0) ?: ""
        )

        // False when there are no destinations, including the null case of an empty route.
        hasRoutePoints.value = destinations?.isNotEmpty().isTrue()

        // The title uses the first destination's name only while no destination has a response.
        // Otherwise it uses the name of service point 1, and failing that a route text built from
        // the city and the responses. For example, size 2 gives null from the first branch and
        // falls through.
        routePanelState.value = RoutePointContent(
                lastDestination?.run {
                    if (size == 0)
                        getName()
                    else
                        null
                } ?: serviceRoutePoints[1]?.getName()
                ?: ThreadUtils.getRouteText(authInteractor.getCurrentUser().city()?.id(), responses),
                if (size == 1 && serviceRoutePoints.values.filterNotNull().isEmpty() && lastDestination != null)
                    lastDestination.getSubtitle(false) ?: ""
                else
                    "",
                size,
                serviceRoutePoints[1] != null
        )

        // Example: destinations [A with a response, B with no meta or response] and no service
        // points give size 1, so adding is allowed. If B had a meta, adding would not be allowed.
        addPointAllowed.value = (size > 0 && destination?.meta() == null && destination?.response() == null && serviceRoutePoints.values.filterNotNull().isEmpty())

        pointCount.value = size

        // True only when the first destination's meta is editable and exactly one destination has
        // a response.
        deliveryAvailable.value = destinations?.firstOrNull()?.meta()?.isEditable().isTrue() && size == 1

        // Same as pointMeta, but built from the first destination and passing 1 instead of 0 to
        // getContactText.
        deliveryMeta.value = Pair(
                destinations?.firstOrNull()?.meta()?.label() ?: "",
                ThreadUtils.getContactText(deliveryInfo, destinations?.firstOrNull(), 1) ?: ""
        )
    }

    override suspend fun isRouteValid(): Boolean {
        return authInteractor.isLoggedIn()
    }

    override suspend fun sendRouteContact(sender: Boolean, contact: String?, phone: String?) {
        if (sender) {
            orderInteractor.setTexts(contact, phone)
        } else {
            orderInteractor.setRoutePoint(contact, phone)
        }
    }

    /**
     * When the point metas report 1 and the second value is missing, the subtitle asks for a
     * destination. When that value has a blank name, the subtitle asks for a point of its
     * lowercased kind. Any other case gives null.
     */
    override suspend fun getSubtitleText(context: Context?): String? {
        val metas = orderInteractor.getPointMetas()
        val subtitle = if (metas != null && metas.first == 1) {
            if (metas.second == null) {
                context?.getString(R.string.SelectDestinationMsg)
            } else {
                metas.second?.name.isNullOrBlank()
                        .let { emptyName ->
                            if (emptyName && (context != null)) {
                                context.getString(R.string.SelectPoint,
                                        metas.second?.kind()?.lowercase() ?: "")
                            } else {
                                null
                            }
                        }
            }
        } else {
            null
        }

        // When there is no subtitle, a message is built from the first tariff, the user id (0
        // without countries), the token, the city name and the route. It is shown as a toast only
        // if both the message and the context exist.
        if (subtitle.isNullOrEmpty()) {
            val order = repository.orderFlow.value
            val errorMessage = ThreadUtils.getMarketplaceUrl(
                    order.tariffs?.firstOrNull(),
                    authInteractor.getCountries()?.userId ?: 0L,
                    authInteractor.getCountries()?.token,
                    authInteractor.getCurrentUser().city()?.name(),
                    order.routePoints
            )
            if (errorMessage != null && context != null) {
                EventTracker.showToast(context, errorMessage, true)
            }
        }

        return subtitle
    }

    /**
     * A null option is ignored.
     */
    suspend fun selectOption(option: Option?) {
        if (option != null) {
            orderInteractor.selectOption(option)
        }
    }

    /**
     * No warning is produced for any index.
     */
    override suspend fun getPointChangeWarning(index: Int?): CharSequence? {
        return null
    }

    suspend fun setNote(info: String?) {
        // A null note is stored as an empty string.
        orderInteractor.setDescription(info ?: "")
    }

    override suspend fun resolvePointPlace(point: RoutePoint?): CommentDialog? {
        val points = repository.orderFlow.value.routePoints(getCurrency())
        // Without an explicit point, the first point whose meta type is "delivery" is used. If
        // there is none, no dialog is made.
        val destinationPoint = point ?: points.firstOrNull { it.meta()?.type == "delivery" }
        if (destinationPoint == null) return null

        val noteValue = orderInteractor.getDeliveryInfo()?.note()
        // The dialog gets the current delivery note, the point's kind and a copy of the order's
        // options.
        return CommentDialog.newInstance(noteValue, destinationPoint.meta()?.kind(), repository.orderFlow.value.options?.copyOptions(), object : CommentDialog.Listener {
            override fun onCommentChanged(comment: String?, options: List<Option>?) {
                launch {
                    // When both values are null nothing is saved. Otherwise the note is set first,
                    // then each returned option is selected in list order.
                    if (comment != null || options != null) {
                        setNote(comment ?: "")

                        options?.forEach {
                            selectOption(it)
                        }
                    }
                }
            }
        })
    }

    suspend fun updateRoutePoint(index: Int, responseRoutePoint: RoutePointResponse) {
        orderInteractor.setPoint(index, responseRoutePoint)
    }

    override suspend fun createEditDialog(callbacks: EditRouteDialog.EditRouteDialogCallbacks?): EditRouteDialog {
        val order = repository.orderFlow.value
        // As for a trip: the listeners follow the moves and removals on the sheet's own list.
        val points = ArrayList(order.routePoints.filterNotNull())
        // Both listeners change the same list the dialog receives. Moving from 0 to 2 on [A, B, C]
        // removes A, leaving [B, C], then inserts it at 2, giving [B, C, A].
        return EditRouteDialog.newInstance(
                EditRoutePanelConfig(authInteractor.getCurrentUser().city()?.id(),
                        moveListener = { from: Int, to: Int -> points.add(to, points.removeAt(from)) },
                        removeListener = { index: Int -> points.removeAt(index) }),
                points,
                callbacks)
    }

    override suspend fun movePoint(fromIndex: Int, toIndex: Int) {
        // Any failure of the swap is caught and the result is dropped, so callers get no error.
        kotlin.runCatching {
            orderInteractor.swapPoints(fromIndex, toIndex)
        }
    }

    override suspend fun removePoint(index: Int) {
        // As in movePoint, a failed removal is swallowed.
        kotlin.runCatching {
            orderInteractor.removePoint(index)
        }
    }

    override suspend fun setRoutePointComment(index: Int, text: String?) {
        orderInteractor.setPointName(index, text)
    }

    override suspend fun pickMeetPoint(index: Int, defaultMeetHint: String, callbacks: MeetPointDialog.Listener): MeetPointDialog {
        // Index 0 is the sender and every other index is the recipient. The contacts are null when
        // address input is not allowed.
        val contactPair = getContactPair(index == 0)

        val points = repository.orderFlow.value.routePoints(getCurrency())
        val point = points.getOrNull(index)
        val meetPoint = point?.response()
        // An index past the route leaves meetPoint null, and the start label falls back to
        // defaultMeetHint.
        val startPoint = point?.meta()?.label() ?: defaultMeetHint

        val isAddressInputAllowed = isAddressInputAllowed()
        // Free means the first tariff is not a delivery tariff.
        val isFree = !isSenderPointEnabled()

        return MeetPointDialog.newInstance(
                callbacks,
                index,
                meetPoint,
                startPoint,
                isAddressInputAllowed,
                isFree,
                contactPair?.first,
                contactPair?.second,
                meetPointRequired = repository.orderFlow.value.tariffs?.firstOrNull()?.run { routeMeta() }?.run { points()?.getOrNull(index) }?.run { meetPoint() }?.run { isRequired } ?: true)
    }

    suspend fun setServiceRoutePoint(index: Int, point: ServiceRoutePoint) {
        repository.setServiceRoutePoint(index, point)
    }

    /**
     * The point is null for an out-of-range position, and null tariffs are passed as an empty
     * list. The raw route list is passed alongside the chosen point.
     */
    override suspend fun buildPointArgs(context: Context?, position: Int, title: String?): Bundle {
        val order = repository.orderFlow.value
        val points = order.routePoints(getCurrency())
        val point = points.getOrNull(position)
        return AddressSearchArguments.buildArguments(
                context,
                position,
                point,
                order.routePoints,
                order.tariffs ?: emptyList(),
                order.comment,
                title)
    }
}
