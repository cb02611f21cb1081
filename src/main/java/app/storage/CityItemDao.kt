/*
 * Declares suspending storage calls for menu clicks, tariffs and payment methods; inserts return
 * one nullable Long per row.
 */
package app.storage

interface CityItemDao {
    suspend fun insertMenuClick(menuClick: MenuClickItem): Long?

    suspend fun insertTariffs(tariffs: List<TariffWrapper>): List<Long?>

    suspend fun insertPaymentMethods(paymentMethods: List<PaymentMethodWrapper>): List<Long?>

    suspend fun deleteMenuClicks(): Int

    suspend fun deletePaymentMethods(): Int

    suspend fun deleteTariffs(): Int


    /**
     * Only menu clicks are read by cityId; tariffs are read unfiltered.
     */
    suspend fun getMenuClicks(cityId: Int): List<MenuClickItem>?

    suspend fun getTariffs(): List<TariffWrapper>?
}
