package com.priravik.priravik.feature.trip

import android.location.Location
import androidx.core.content.ContextCompat
import com.priravik.base.R
import na.TripStateHolder

// Shows the pulse at the given location, creating it on first use, or clears it when there is no location
internal class LocationUpdateHandler(private val activity: TripActivity) : kotlin.jvm.functions.Function1<Location?, Unit> {
    override fun invoke(value: Location?) {
        if (value != null) {
            // The holder is created once, on the first non-null location, with the pulse colour
            // and the current map. Later locations reuse it.
            if (activity.getTripStateHolder() == null) {
                activity.setTripStateHolder(
                        TripStateHolder(ContextCompat.getColor(activity, R.color.PulseAnimationColor),
                                activity.getMap()))
            }
            activity.getTripStateHolder()?.update(value)
        } else {
            // A null location clears an existing holder but never creates one.
            activity.getTripStateHolder()?.clear()
        }
    }
}
