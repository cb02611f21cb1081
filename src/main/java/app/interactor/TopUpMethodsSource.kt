package app.interactor

import com.priravik.priravik.struct.KasproTopUpMethod

/** The wallet: how it can be topped up, and its account refreshed from the server. */
interface TopUpMethodsSource {
    suspend fun getTopUpMethods(): List<KasproTopUpMethod>
    suspend fun updateAccount(onlyRefresh: Boolean)
}
