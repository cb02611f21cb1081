/*
 * Fetches the speed-up search dataset from the trip view model and stores it in the shared ref,
 * replacing any earlier value, possibly with null.
 */
package com.priravik.priravik.feature.trip

import com.priravik.priravik.struct.SpeedUpResponse
import kotlin.jvm.internal.Ref

internal suspend fun updateAuctionCoroutine(servicesDialog: Ref.ObjectRef<SpeedUpResponse?>, activity: TripActivity) {
    servicesDialog.element = activity.getTripViewModel().speedUpSearchDataset()
}
