/*
 * Suspending shortcut that passes a track order to TripActivity.handleTrackOrder.
 */
package com.priravik.priravik.feature.trip

import com.priravik.priravik.struct.TrackOrder

internal suspend fun TripActivity.loadTrackOrder(order: TrackOrder) {
    TripActivity.handleTrackOrder(this, order)
}
