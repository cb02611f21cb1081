/*
 * Keeps the current Kaspro account in a StateFlow for observers and also puts a copy into the
 * shared memory cache under a fixed key.
 */
package app.data

import com.priravik.priravik.struct.kaspro.KasproAccount
import cache.MemoryCache
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class KasproAccountStoreImpl(private val memoryCache: MemoryCache) : KasproAccountStore {

    private val accountFlow: MutableStateFlow<KasproAccount?> = MutableStateFlow(null)

    override suspend fun saveAccount(value: KasproAccount?) {
        memoryCache.put("KasproAccount", value?.copy())
        // The flow receives the passed object itself, while the cache received the copy made
        // above.
        accountFlow.emit(value)
    }

    override fun get(): StateFlow<KasproAccount?> {
        return accountFlow.asStateFlow()
    }
}
