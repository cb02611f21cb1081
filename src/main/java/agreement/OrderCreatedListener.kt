package agreement

import app.model.OrderCreateResult

/** The host of the order form: hears how creating the order ended (a placed trip or leaving the form). */
interface OrderCreatedListener {
    fun onOrderCreated(result: OrderCreateResult?)
}
