/*
 * Declares suspend calls that fetch a trip's cancellation penalty info and confirm the
 * cancellation with a code.
 */
package app.interactor

import com.priravik.priravik.struct.CancelTripPenaltyInfo
import com.priravik.priravik.struct.SuccessMessageResponse

interface TripCancelService {

    suspend fun getCancelPenaltyInfo(tripId: Long?, cancelAftereffect: String?): CancelTripPenaltyInfo?

    suspend fun confirmCancel(tripId: Long?, code: String?): SuccessMessageResponse?
}
