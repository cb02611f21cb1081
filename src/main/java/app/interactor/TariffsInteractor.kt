/*
 * Declares tariff data access: loading and refresh flags, an error listener, category and tariff
 * lookup by code or id, and carrier lookup and titles. Only getCategories and getTariffTitle
 * suspend; the others are plain calls.
 */
package app.interactor

import com.priravik.priravik.struct.Carrier
import com.priravik.priravik.struct.Tariff
import com.priravik.priravik.struct.TariffCategory

interface TariffRepository {

    fun setLoadingVisible(visible: Boolean)
    fun setErrorListener(listener: (Throwable?) -> Unit)

    fun isLoadingVisible(): Boolean
    fun getCategoryByCode(categoryCode: String?): TariffCategory?
    fun getCategoryById(id:Int?): TariffCategory?
    fun getTariffsByIds(ids: Collection<Int>?): List<Tariff>
    /**
     * Callers that omit carrierId pass -1.
     */
    fun getTariffs(carrierId: Int = -1): List<TariffCategory>?

    suspend fun getCategories(): List<TariffCategory>
    fun filterTariffs(values: Collection<TariffCategory>?, ids: Collection<Int>?): List<Tariff>
    fun isLoaded(): Boolean
    fun isRefreshing(): Boolean

    fun hasTariffs(): Boolean

    fun getCarrierOfTariff(tariff: Tariff): Carrier
    suspend fun getTariffTitle(tariffClass: Int, carrierId: Int): String?
    fun isCarrierAvailable(id: Int?): Boolean
    fun getCategoryName(id: Int?): String?
}
