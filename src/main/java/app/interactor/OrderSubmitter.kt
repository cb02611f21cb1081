/*
 * Declares a suspending entry point that submits an order built from calculation parameters.
 */
package app.interactor

import app.model.CalculateParams

interface OrderSubmitter {
    suspend fun submitOrder(orderParams: CalculateParams)
}
