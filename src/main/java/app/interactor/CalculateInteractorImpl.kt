package app.interactor

import app.data.TripFeedRepository
import app.model.CalculateItem
import app.model.CalculateParams
import com.priravik.priravik.api.OrderAction
import com.priravik.priravik.api.PriravikApi
import com.priravik.priravik.struct.CalculateResponse
import com.priravik.priravik.struct.PriceDetails
import com.priravik.priravik.struct.TariffCalculateResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Service for calculating order prices
 */
class CalculateInteractorImpl(
    private val serverApi: PriravikApi,
    private val calculateRepository: TripFeedRepository
) : TripPriceCalculator {

    /**
     * @param id order ID
     * @param params additional params for calculation
     * @return price info for an order, or null if there are no params
     */
    override suspend fun getPriceDetails(id: Long?, params: CalculateParams?): PriceDetails? {
        // The network call runs on the IO dispatcher, and null params skip it and return null.
        return withContext(Dispatchers.IO) {
            params?.let {
                serverApi.getPriceDetails(id, it)
            }
        }
    }

    /**
     * Calculates price for an order and stores the result
     * @param id order ID
     * @param params additional params for calculation
     * @return price info for an order
     */
    override suspend fun calculate(id: Long?, params: CalculateParams?): CalculateResponse? {
        // A null response stays null here rather than throwing, and it is still saved below.
        val response = withContext(Dispatchers.IO) {
            params?.let {
                serverApi.calculateOrderCost(id, it)
            }
        }
        // An item is saved even when params was null or the call failed, so the stored cost can be
        // null.
        calculateRepository.saveItem(
            CalculateItem(
                id = id,
                response = response
            )
        )
        return response
    }

    override suspend fun calculateTariffs(
        orderAction: OrderAction,
        params: CalculateParams
    ): List<TariffCalculateResponse> {
        return withContext(Dispatchers.IO) {
            // A null result from the API becomes an empty list, so callers never receive null.
            serverApi.getTariffCalculations(orderAction, params) ?: listOf()
        }
    }
}
