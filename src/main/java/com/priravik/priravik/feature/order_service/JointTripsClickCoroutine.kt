/*
 * Handles a joint trips tap by showing loading and then starting the joint trip activity. The
 * activity gets an intent built from the screen's trip count and meet point state.
 */
package com.priravik.priravik.feature.order_service

import com.priravik.priravik.feature.joint_trip.JointTripActivity

private class JointTripsClickCoroutine(private val fragment: OrderServiceFragment) {
    suspend operator fun invoke() {
        fragment.listener.showLoading()
        // requireContext throws if the fragment is detached when this coroutine runs.
        JointTripActivity.launch(
            fragment.requireContext(),
            fragment.jointTripsModel.jointTripIntent(
                fragment.requireContext(),
                fragment.binding.content.jointTrips.tripsCount,
                fragment.binding.content.jointTrips.hasMeetPoint()
            )
        )
    }
}
