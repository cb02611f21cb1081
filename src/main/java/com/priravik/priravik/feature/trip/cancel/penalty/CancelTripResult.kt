package com.priravik.priravik.feature.trip.cancel.penalty

/** How the penalty screen ended: the cancel went through, or it did not. */
sealed class CancelTripResult {
    object Success : CancelTripResult()
    object Failure : CancelTripResult()
}
