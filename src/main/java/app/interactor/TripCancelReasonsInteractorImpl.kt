/*
 * Fetches the cancellation reasons for a trip from the server API on the IO dispatcher.
 */
package app.interactor

import com.priravik.priravik.api.PriravikApi
import com.priravik.priravik.struct.CancelReasonsResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class TripCancelReasonsInteractorImpl(
    private val serverApi: PriravikApi,
) : CacheHolder(), CancelReasonsInteractor {

    override suspend fun getCancelReasons(tripId: Long?): CancelReasonsResponse? {
        return withContext(Dispatchers.IO) {
            // A null trip id returns null without a server call.
            tripId?.let {
                serverApi.getCancelReasons(tripId)
            }
        }
    }
}
