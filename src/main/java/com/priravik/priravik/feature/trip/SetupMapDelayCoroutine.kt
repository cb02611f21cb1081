/*
 * Suspending helper that runs the trip listener's centering task with the argument 0L.
 */
package com.priravik.priravik.feature.trip

internal suspend fun setupMapDelayCoroutine(activity: TripActivity) {
    activity.getTripListener().centeringTask(0L)
}
