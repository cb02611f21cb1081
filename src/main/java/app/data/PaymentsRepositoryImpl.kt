/*
 * Keeps payment methods in local storage and in an in-memory cache under one shared key. Both
 * writes and clears touch storage first and then the cache.
 */
package app.data

import cache.MemoryCache
import com.priravik.priravik.struct.PaymentMethod

internal class PaymentsRepositoryImpl(
    private val localDataSource: LocalDataSource,
    private val memoryCache: MemoryCache
) : PaymentsRepository {

    override suspend fun clearPaymentMethods() {
        localDataSource.clearPaymentMethods()
        memoryCache.remove("PaymentMethods")
    }

    override suspend fun savePaymentMethods(list: List<PaymentMethod>?) {
        localDataSource.savePaymentMethods(list)
        // A null list goes to the cache as well, not as a removal.
        memoryCache.put("PaymentMethods", list)
    }
}
