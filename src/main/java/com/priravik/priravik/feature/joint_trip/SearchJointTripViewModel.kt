/*
 * Keeps the state of the joint-trip search form: route points, the chosen date with the account
 * phone, and one-shot events for a confirmed route and for error text. loadInitialState seeds the
 * points, while setRoutePoint, setDate and swapPoints edit them. confirmRoute checks the two ends
 * before emitting the route with its date. All writes go through the update extension, so they may
 * come from any thread.
 */
package com.priravik.priravik.feature.joint_trip

import android.content.Context
import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.interactor.AuthRepository
import com.priravik.base.R
import com.priravik.priravik.feature.core.CoroutineViewModel
import com.priravik.priravik.struct.RoutePointResponse
import com.priravik.priravik.struct.route_meta.RoutePoint
import java.util.Date
import utils.ThreadUtils
import ui.controls.SingleLiveEvent

class SearchJointTripViewModel(private val authInteractor: AuthRepository) : CoroutineViewModel() {
    private val mutableRoutePoints = MutableLiveData<List<RoutePoint>>()
    val routePoints: LiveData<List<RoutePoint>> = mutableRoutePoints

    private val mutableDateAndPhone = MutableLiveData<Pair<Date?, String?>>()
    val dateAndPhone: LiveData<Pair<Date?, String?>> = mutableDateAndPhone

    /**
     * Filled only by confirmRoute, and only after its checks pass.
     */
    private val mutableRouteAndDate = SingleLiveEvent<Pair<List<RoutePoint>, Date?>>()
    val routeAndDate: LiveData<Pair<List<RoutePoint>, Date?>> = mutableRouteAndDate

    private val mutableErrorMessage = SingleLiveEvent<String>()
    val errorMessage: LiveData<String> = mutableErrorMessage

    /**
     * With a bundle, a non-empty "extraPoints" list replaces the two blank points, and the date
     * comes from "extraDate" (null when missing or not a Date); without a bundle, the date already
     * held is kept. The phone is re-read each time from getCountries() and is null when that
     * returns null.
     */
    fun loadInitialState(extra: Bundle?) {
        val from = RoutePoint()
        val to = RoutePoint()
        val points = mutableListOf(from, to)
        if (extra != null) {
            val extraPoints = extra.getParcelableArrayList<RoutePoint>("extraPoints")
            if (extraPoints?.isNotEmpty() == true) {
                points.clear()
                points.addAll(extraPoints)
            }
            mutableRoutePoints.update(points)

            val date: Date? = extra.getSerializable("extraDate") as? Date
            val phone = authInteractor.getCountries()?.phone
            mutableDateAndPhone.update(Pair(date, phone))
        } else {
            mutableRoutePoints.update(points)
            // This reads .value, so a date posted from a background thread that has not yet been
            // delivered is not seen here.
            val date: Date? = mutableDateAndPhone.value?.first
            val phone = authInteractor.getCountries()?.phone
            mutableDateAndPhone.update(Pair(date, phone))
        }
    }

    fun setRoutePoint(context: Context, index: Int, data: RoutePointResponse?) {
        val points = (mutableRoutePoints.value ?: emptyList()).toMutableList()
        // An index outside the list publishes nothing, but the same-place check below still runs
        // on the current points.
        val point = points.getOrNull(index)
        if (point != null) {
            points[index] = RoutePoint(null, data)
            mutableRoutePoints.update(points)
        }
        // Only the first and last points are compared; with [A, B] and a new point at index 1
        // sharing A's placeId, the list is published and then the error is emitted.
        val from = points.firstOrNull()?.response
        val to = points.lastOrNull()?.response
        if (from != null && to != null) {
            if (from.placeId == to.placeId) {
                mutableErrorMessage.update(context.getString(R.string.SelectAnotherPointForSharedTrip))
            }
        }
    }

    fun setDate(date: Date?) {
        mutableDateAndPhone.update(Pair(date, authInteractor.getCountries()?.phone))
    }

    fun confirmRoute(context: Context) {
        val points = mutableRoutePoints.value ?: emptyList()
        val date = mutableDateAndPhone.value?.first

        val from = points.firstOrNull()?.response
        val to = points.lastOrNull()?.response
        // The checks run in order, so an empty list reports the missing start point; a null date
        // does not block confirmation.
        if (from == null) {
            mutableErrorMessage.update(context.getString(R.string.PleaseSelectFromPoint))
        } else if (to == null) {
            mutableErrorMessage.update(context.getString(R.string.PleaseSelectToPoint))
        } else if (from.placeId == to.placeId) {
            mutableErrorMessage.update(context.getString(R.string.SelectAnotherPointForSharedTrip))
        } else {
            mutableRouteAndDate.update(Pair(points, date))
        }
    }

    fun swapPoints() {
        val points = (mutableRoutePoints.value ?: emptyList()).toMutableList()
        // Swapping runs only for exactly two points; a longer route from "extraPoints" is left as
        // is.
        if (points.size == 2) {
            val start = points[1]
            points[1] = points[0]
            points[0] = start
            mutableRoutePoints.update(points)
        }
    }
}

// Sets the value directly on the main thread, posts it from any other thread
private fun <T> MutableLiveData<T>.update(value: T) {
    // LiveData's setValue must run on the main thread; postValue delivers later, so reading value
    // right after a background update can still return the old one.
    if (ThreadUtils.isMainThread()) {
        this.value = value
    } else {
        postValue(value)
    }
}
