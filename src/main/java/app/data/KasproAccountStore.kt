/*
 * Saves a Kaspro account, possibly null, and exposes the latest one as a StateFlow.
 */
package app.data

import com.priravik.priravik.struct.kaspro.KasproAccount
import kotlinx.coroutines.flow.StateFlow

interface KasproAccountStore {
    suspend fun saveAccount(value: KasproAccount?)
    fun get(): StateFlow<KasproAccount?>
}
