/*
 * Gets top-up methods and Kaspro account data from the server API, and keeps the account store in
 * step with the account responses.
 */
package app.interactor

import com.priravik.priravik.api.PriravikApi as ServerApi
import com.priravik.priravik.struct.KasproTopUpMethod
import app.data.KasproAccountStore
import app.extensions.isTrue

class KasproInteractorImpl(
    private val serverApi: ServerApi,
    private val kasproRepository: KasproAccountStore
) : TopUpMethodsSource {

    override suspend fun getTopUpMethods(): List<KasproTopUpMethod> {
        val response = serverApi.getKasproTopUpMethods()
        // Unless the response reports success, the caller gets an empty list.
        if (response?.success.isTrue()) {
            return response?.methods?.toList() ?: emptyList()
        }
        return emptyList()
    }

    override suspend fun updateAccount(onlyRefresh: Boolean) {
        // When onlyRefresh is false the profile is requested; when it is true, the account is
        // requested.
        val response =
            if (onlyRefresh.not()) serverApi.getKasproProfile() else serverApi.getKasproAccount()
        if (response?.success.isTrue()) {
            kasproRepository.saveAccount(response)
        } else {
            // An explicit false success clears the stored account. A null response leaves the
            // store unchanged, but both cases still throw.
            if (response?.success == false) {
                kasproRepository.saveAccount(null)
            }
            throw Exception(response?.message)
        }
    }
}
