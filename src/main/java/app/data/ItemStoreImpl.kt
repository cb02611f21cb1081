package app.data

import com.priravik.priravik.struct.TariffCategory

/** The tariff categories last loaded, kept in the local store. */
class ItemStoreImpl(private val localDataSource: LocalDataSource) : ItemStore {

    override suspend fun getItems(): List<TariffCategory> = localDataSource.getCachedItems()

    // The new list replaces the stored one.
    override suspend fun saveItems(list: List<TariffCategory>) {
        clearItems()
        localDataSource.saveItems(list)
    }

    override suspend fun clearItems() {
        runCatching { localDataSource.db.cityItemDao().deleteTariffs() }.onFailure { it.printStackTrace() }
    }
}
