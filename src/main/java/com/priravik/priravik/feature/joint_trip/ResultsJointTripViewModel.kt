package com.priravik.priravik.feature.joint_trip

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.interactor.AuthRepository
import app.interactor.TripInteractor
import com.priravik.base.R
import com.priravik.priravik.feature.core.CoroutineViewModel
import com.priravik.priravik.struct.JointTripInfo
import com.priravik.priravik.struct.SearchResultJointTrip
import com.priravik.priravik.struct.route_meta.RoutePoint
import java.util.Date
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import ui.controls.SingleLiveEvent

/**
 * The joint trips found for the route and date the search form passed ("extraPoints",
 * "extraDate"), and the choice of one: the chosen trip's details go to the host (tripInfo), where
 * seats are booked. Booking needs a signed-in rider, so without one the choice waits for login
 * (runnables).
 */
class ResultsJointTripViewModel(
    private val jointTripInteractor: TripInteractor,
    private val authInteractor: AuthRepository
) : CoroutineViewModel() {

    private val mutableResults = MutableLiveData<List<SearchResultJointTrip>>()
    val results: LiveData<List<SearchResultJointTrip>> = mutableResults

    private val mutableTripInfo = SingleLiveEvent<JointTripInfo>()
    val tripInfo: LiveData<JointTripInfo> = mutableTripInfo

    val intents: LiveData<Intent?> = SingleLiveEvent()

    private val mutableRunnables = SingleLiveEvent<Runnable>()
    val runnables: LiveData<Runnable> = mutableRunnables

    private val mutableTripId = MutableLiveData<Long?>()
    val tripId: LiveData<Long?> = mutableTripId

    private val mutableButtonVisible = MutableLiveData<Boolean>()
    val buttonVisible: LiveData<Boolean> = mutableButtonVisible

    private val mutableMessage = SingleLiveEvent<String?>()
    val message: LiveData<String?> = mutableMessage

    private val mutableLoading = MutableLiveData<Boolean>()
    val loading: LiveData<Boolean> = mutableLoading

    private val mutablePoints = MutableLiveData<List<RoutePoint>?>()
    val points: LiveData<List<RoutePoint>?> = mutablePoints

    private val mutableDate = MutableLiveData<Date?>()
    val date: LiveData<Date?> = mutableDate

    fun init(arguments: Bundle?) {
        mutablePoints.value = arguments?.getParcelableArrayList("extraPoints")
        mutableDate.value = arguments?.getSerializable("extraDate") as? Date
    }

    /** Searches; a failure shows its message and the retry button. */
    fun loadTrips(): Job = launch {
        mutableButtonVisible.value = false
        try {
            mutableResults.value = jointTripInteractor.searchJointTrips(points.value, date.value)
        } catch (e: Exception) {
            mutableMessage.value = e.message
            mutableButtonVisible.value = true
        }
    }

    fun reload() {
        loadTrips()
    }

    /** Loads the chosen trip's details for the host; the trip stays selected while they load. */
    suspend fun bookTrip(context: Context, item: SearchResultJointTrip) {
        if (!authInteractor.isLoggedIn()) {
            mutableRunnables.value = Runnable { launch { bookTrip(context, item) } }
            return
        }
        mutableTripId.value = item.id
        mutableLoading.value = true
        try {
            val info = jointTripInteractor.getJointTripInfo(item.id)
            if (info != null) mutableTripInfo.value = info else mutableMessage.value = context.getString(R.string.ProgramErrorMsg)
        } catch (e: Exception) {
            mutableMessage.value = e.message ?: context.getString(R.string.ProgramErrorMsg)
        } finally {
            mutableLoading.value = false
            mutableTripId.value = null
        }
    }
}
