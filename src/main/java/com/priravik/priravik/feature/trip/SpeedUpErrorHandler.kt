/*
 * Completion callback for a speed-up lookup; the result is read from a shared ObjectRef that
 * another coroutine fills, such as the one updateAuctionCoroutine assigns, while the error
 * argument itself is never read.
 */
package com.priravik.priravik.feature.trip

import com.priravik.priravik.struct.SpeedUpResponse
import com.priravik.priravik.struct.status.ServicesDialog
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch
import app.binding.ActivityTripBinding
import app.speedup.SpeedUpModeDialog
import app.extensions.ViewUtils

// Runs when the speed-up search finishes: restores the button and opens the speed-up dialog if a response arrived
internal class SpeedUpErrorHandler(private val activity: TripActivity, private val servicesDialog: Ref.ObjectRef<SpeedUpResponse?>, private val status: ServicesDialog) : (Throwable?) -> Unit {
    override fun invoke(error: Throwable?) {
        val binding: ActivityTripBinding = activity.getBinding()
        // The button and spinner are swapped back first, so this runs on both the empty and the
        // filled path.
        ViewUtils.show(binding.speedUpButton)
        ViewUtils.hide(binding.speedUpProgress)
        // A null ref means no response arrived: the services dialog is refreshed with both flags
        // false and no speed-up dialog opens.
        if (servicesDialog.element == null) {
            activity.updateServicesDialog(status, false, false)
            return
        }

        // Analytics record whether the services panel was visible when the result came back.
        activity.tripAnalytics.trackSpeedUpClick(ViewUtils.isVisible(binding.servicesPanel))
        // The element is copied into a local so that the let block works on one stable value.
        val s = servicesDialog.element
        s?.let {
            activity.showFragment(activity.supportFragmentManager,
                    SpeedUpModeDialog.newInstance(it) { mode, speedUpOptions ->
                        activity.launch {
                            activity.getTripViewModel().speedUpSearchConfirm(mode, speedUpOptions)
                        }
                    }, "speed_up_search")
        }
    }
}
