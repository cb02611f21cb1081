/*
 * Shows the order loading state first, then starts the joint trip screen with an intent built from
 * the joint trips view's count and checked state.
 */
package com.priravik.priravik.feature.order

import com.priravik.priravik.feature.joint_trip.JointTripActivity

private suspend fun onDebouncedClickHandler(fragment: OrderPanelFragment) {
    fragment.getOrderListener().showLoading()
    JointTripActivity.launch(
        context = fragment.requireContext(),
        intent = fragment.jointTripsViewModel.getJointTripIntent(
            context = fragment.requireContext(),
            tripsCount = fragment.binding.jointTrips.tripsCount,
            isChecked = fragment.binding.jointTrips.isChecked
        )
    )
}
