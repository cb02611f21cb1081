/*
 * Adapts the activity into a plain function value, so each CancelTripPenaltyInfo passed to invoke
 * is handed to the activity unchanged.
 */
package com.priravik.priravik.feature.trip

import com.priravik.priravik.struct.CancelTripPenaltyInfo

// Function reference to TripActivity.showCancelReasons
internal class CancelReasonsFunction(private val receiver: TripActivity) : kotlin.jvm.functions.Function1<CancelTripPenaltyInfo, Unit> {
    override fun invoke(value: CancelTripPenaltyInfo) {
        receiver.showCancelReasons(value)
    }
}
