/*
 * Declares a callback that receives a possibly null order state.
 */
package agreement

import app.model.OrderState

interface ActionListener {
    fun onAction(orderState: OrderState?)
}
