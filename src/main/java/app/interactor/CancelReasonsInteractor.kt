/*
 * Contract for fetching a trip's cancel reasons through one suspending call.
 */
package app.interactor

import com.priravik.priravik.struct.CancelReasonsResponse

interface CancelReasonsInteractor {

    suspend fun getCancelReasons(tripId: Long?): CancelReasonsResponse?
}
