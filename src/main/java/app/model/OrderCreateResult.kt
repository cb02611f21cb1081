package app.model

/** How creating an order ended. */
sealed class OrderCreateResult {
    class Success(val orderId: Long?) : OrderCreateResult()
    object Cancelled : OrderCreateResult()
}
