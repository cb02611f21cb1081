package app.data

import com.priravik.priravik.struct.kaspro.KasproAccount
import kotlinx.coroutines.flow.Flow

interface KasproAccountStore {
    suspend fun saveAccount(value: KasproAccount?)
    /**
     * Returns a stream of the saved account, which may be null.
     */
    fun get(): Flow<KasproAccount?>
}
