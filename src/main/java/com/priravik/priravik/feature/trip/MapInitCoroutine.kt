package com.priravik.priravik.feature.trip

import com.google.android.material.bottomsheet.BottomSheetBehavior
import oc.GeoUtils

// Collapses the bottom sheet and, on the first run, refreshes the banner from the loaded track order
internal suspend fun mapInitCoroutine(activity: TripActivity) {
    activity.refreshPanels()
    activity.getBottomSheetBehavior()?.setState(BottomSheetBehavior.STATE_COLLAPSED)
    // The follow-mode reset, driver state and banner only run when checkInitialized is true. The
    // panel refresh and sheet collapse run every time.
    if (activity.checkInitialized()) {
        activity.setFollowMode(false)
        val driverState = activity.getDriverState()
        driverState?.setEnabled(false)
        // True only for a non-null, non-empty location. It becomes the banner's first argument.
        val resultConfirm1 =
                activity.getLocation() != null && !GeoUtils.isEmpty(activity.getLocation())
        val order = activity.getTripViewModel().loadTrackOrder()

        activity.updateBanner(resultConfirm1, order?.getBannerData())
    }
}
