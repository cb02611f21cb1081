package nb

/** Something happened to an order that makes the trip screen reload it. */
class OrderEvent(val orderId: Long)
