/*
 * Fetches trip-cancellation penalty info on the IO dispatcher and confirms a cancellation through
 * the server API.
 */
package app.interactor

import com.priravik.priravik.api.PriravikApi
import com.priravik.priravik.struct.CancelTripPenaltyInfo
import com.priravik.priravik.struct.SuccessMessageResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class TripPenaltyInteractorImpl (
    private val serverApi: PriravikApi
) : TripCancelService {
    override suspend fun getCancelPenaltyInfo(orderId: Long?, code: String?): CancelTripPenaltyInfo? = withContext(
        Dispatchers.IO) {
        // The order id is set on the returned info and on each of its buttons, so all of them
        // point to the same trip; a null response skips this step.
        return@withContext serverApi.getCancelPenaltyInfo(orderId, code)?.apply {
            setTripId(orderId)
            getButtons()?.forEach { it.setTripId(orderId) }
        }
    }

    override suspend fun confirmCancel(tripId: Long?, code: String?): SuccessMessageResponse? {
        return serverApi.verifyTripCode(tripId, code)
    }
}
