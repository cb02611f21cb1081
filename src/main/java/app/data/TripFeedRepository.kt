/*
 * Saves a CalculateItem, exposes the current one as a StateFlow, and resets it.
 */
package app.data

import app.model.CalculateItem
import kotlinx.coroutines.flow.StateFlow

interface TripFeedRepository {
    suspend fun saveItem(item: CalculateItem)
    fun get(): StateFlow<CalculateItem>
    fun reset()
}
