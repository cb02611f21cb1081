/*
 * Declares suspending load, save and clear operations for a TariffCategory list.
 */
package app.data

import com.priravik.priravik.struct.TariffCategory

interface ItemStore {
    suspend fun getItems(): List<TariffCategory>
    suspend fun saveItems(list: List<TariffCategory>)
    suspend fun clearItems()
}
