/*
 * Submits an order by passing its params to the server's getPushMessage call. Null params return
 * without calling.
 */
package app.interactor

import com.priravik.priravik.api.PriravikApi
import app.model.CalculateParams

class OrderInteractorImpl2(
    private val serverApi: PriravikApi
) : OrderSubmitter {

    override suspend fun submitOrder(orderParams: CalculateParams) {
        val params = orderParams.params ?: return
        serverApi.getPushMessage(params)
    }
}
