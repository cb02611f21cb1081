package app.storage

/**
 * The insert methods return nullable ids, so callers must handle a null entry.
 */
interface CityItemDao {
    suspend fun insertCity(item: MenuClickItem): Long?

    suspend fun insertAll(items: List<TariffWrapper>): List<Long?>

    suspend fun insertItems(items: List<PaymentMethodWrapper>): List<Long?>

    suspend fun clearAll(): Int

    suspend fun count(): Int

    suspend fun countAll(): Int


    suspend fun getByCityId(cityId: Int): List<MenuClickItem>?

    suspend fun getAll(): List<TariffWrapper>?
}
