package state

import android.content.Context
import android.graphics.Bitmap
import com.priravik.priravik.struct.MakeOrderResponse

/** What the main screen shows: the panel expanded or collapsed, loading, or a ride just created. */
sealed class MainState {
    data class Expanded(val navigationVisible: Boolean) : MainState()
    object Collapsed : MainState()
    object Loading : MainState()
    data class RideCreated(val order: MakeOrderResponse?, val delay: Long, val collapseBottomSheet: Boolean) : MainState() {
        /**
         * The pictures the countdown shows while the ride is set up, each loaded by its address;
         * the order answer names none, so the countdown shows its spinner.
         */
        @Suppress("UNUSED_PARAMETER")
        fun getImages(context: Context, load: (String) -> Bitmap?): List<Bitmap> = emptyList()
    }
}
