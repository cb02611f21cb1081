package state

import com.priravik.priravik.struct.MakeOrderResponse

/** What the main screen shows: the panel expanded or collapsed, loading, or a ride just created. */
sealed class MainState {
    data class Expanded(val navigationVisible: Boolean) : MainState()
    object Collapsed : MainState()
    object Loading : MainState()
    data class RideCreated(val order: MakeOrderResponse?, val delay: Long, val collapseBottomSheet: Boolean) : MainState()
}
