/*
 * Keeps one CalculateItem in a state flow seeded by CalculateItem.createItem(). saveItem replaces
 * it, and get exposes it read-only to collectors.
 */
package app.data

import app.model.CalculateItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class CalculateRepositoryImpl : TripFeedRepository {

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val state = MutableStateFlow(CalculateItem.createItem())

    override suspend fun saveItem(item: CalculateItem) {
        state.emit(item)
    }

    override fun get(): StateFlow<CalculateItem> = state.asStateFlow()

    /**
     * Launches on a Default-dispatcher scope, so reset returns before the fresh item is emitted.
     */
    override fun reset() {
        scope.launch {
            saveItem(CalculateItem.createItem())
        }
    }

}
