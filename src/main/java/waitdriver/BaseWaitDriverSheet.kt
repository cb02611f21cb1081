package waitdriver

import android.content.Context
import app.di.BaseApplication
import app.di3.AnalyticsModule
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * The wait-driver sheet's base: fills the sheet's analytics from the container on attach (as the
 * Hilt-style bases do) and tells whether the sheet is on screen.
 */
abstract class BaseWaitDriverSheet : BottomSheetDialogFragment() {

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val graph = (context.applicationContext as BaseApplication).graph
        (this as? WaitDriverOfferSheet)?.analytics = AnalyticsModule.provideVehicleAnalytics(graph.analyticsTracker)
    }

    /** True while the sheet's dialog is shown and the fragment is not going away. */
    val isSheetShowing: Boolean
        get() = isAdded && !isRemoving && dialog?.isShowing == true
}
