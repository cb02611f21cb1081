/*
 * Declares suspending price operations: price details and a calculation for an optional id and
 * parameters, and per-tariff results for an order action.
 */
package app.interactor

import com.priravik.priravik.api.OrderAction
import com.priravik.priravik.struct.CalculateResponse
import com.priravik.priravik.struct.PriceDetails
import com.priravik.priravik.struct.TariffCalculateResponse
import app.model.CalculateParams

interface TripPriceCalculator {

    suspend fun getPriceDetails(id: Long?, params: CalculateParams?): PriceDetails?

    suspend fun calculate(id: Long?, params: CalculateParams?): CalculateResponse?

    suspend fun calculateTariffs(
        action: OrderAction,
        params: CalculateParams
    ): List<TariffCalculateResponse>
}
