package app.data

import app.model.OrderDeeplink
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** The order link the app was opened with, until it is handled. */
interface OrderDeeplinkRepository {
    fun get(): StateFlow<OrderDeeplink?>
    fun setDeeplink(deeplink: OrderDeeplink?)
}

class OrderDeeplinkRepositoryImpl : OrderDeeplinkRepository {
    private val deeplink = MutableStateFlow<OrderDeeplink?>(null)

    override fun get(): StateFlow<OrderDeeplink?> = deeplink

    override fun setDeeplink(deeplink: OrderDeeplink?) {
        this.deeplink.value = deeplink
    }
}
