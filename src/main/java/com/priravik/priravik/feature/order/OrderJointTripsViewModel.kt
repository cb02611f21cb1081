package com.priravik.priravik.feature.order

import android.content.Context
import android.content.Intent
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.data.OrderRepository
import app.interactor.TripInteractor
import com.priravik.priravik.feature.core.CoroutineViewModel
import com.priravik.priravik.struct.Order
import com.priravik.priravik.struct.route_meta.RoutePoint
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import utils.postOrSetValue
import java.util.Date

/**
 * The joint (intercity) trips going the order's way at its time, offered on the order panel.
 */
class OrderJointTripsViewModel(
    private val orderRepository: OrderRepository,
    private val jointTripInteractor: TripInteractor
) : CoroutineViewModel() {

    private val mutableJointTrips = MutableLiveData<Pair<Int, Boolean>?>()
    /** How many trips there are and whether to highlight them (any found); null hides the offer. */
    val jointTrips: LiveData<Pair<Int, Boolean>?> = mutableJointTrips

    init {
        // Counted again only when the ends of the route or the time change.
        orderRepository.orderFlow
            .map { order -> order.routeEnds() to order.date }
            .distinctUntilChanged()
            .onEach { (ends, date) -> mutableJointTrips.postOrSetValue(countJointTrips(ends, date?.let { Date(it) })) }
            .catch { mutableJointTrips.postOrSetValue(null) }
            .launchIn(this)
    }

    /** The first and last points of the route, when both are set and are not the same. */
    private fun Order.routeEnds(): List<RoutePoint>? {
        val from = route.firstOrNull() ?: return null
        val to = route.drop(1).lastOrNull() ?: return null
        return listOf(RoutePoint(null, from), RoutePoint(null, to))
    }

    private suspend fun countJointTrips(ends: List<RoutePoint>?, date: Date?): Pair<Int, Boolean>? {
        ends ?: return null
        // A failed count hides the offer rather than showing none.
        val count = runCatching { jointTripInteractor.estimatePrice(ends, date) }.getOrNull() ?: return null
        return count to (count > 0)
    }

    /**
     * The extras the joint-trip search starts from: the order's route and time. The panel's count
     * and check state are what it shows; the search looks again.
     */
    fun getJointTripIntent(context: Context, tripsCount: Int, isChecked: Boolean): Intent {
        val order = orderRepository.order
        return Intent().apply {
            putParcelableArrayListExtra("extraPoints", ArrayList(order.route.map { RoutePoint(null, it) }))
            putExtra("extraDate", order.date?.let { Date(it) })
        }
    }
}
