/*
 * Finds wait-for-driver offers in a JSON list from the cached remote config, parsed with Gson on
 * every call.
 */
package app.data

import com.google.gson.Gson
import com.priravik.priravik.struct.WaitDriverOffer
import com.priravik.tools.remoteconfig.RemoteConfigManager
import network.ApiCall

class WaitDriverOfferRepositoryImpl(private val remoteConfigManager: RemoteConfigManager) : WaitDriverOfferRepository {
    override suspend fun getWaitDriverOffer(type: WaitDriverOffer.Type): WaitDriverOffer? {
        // Yields the first offer of the type, or null when none matches or parsing failed.
        return loadOffers().firstOrNull { it.type == type }
    }

    private fun loadOffers(): List<WaitDriverOffer> {
        return try {
            Gson().fromJson<List<WaitDriverOffer>?>(
                    remoteConfigManager.getCachedString("offerToWaitDriver"),
                    OfferTypeToken().type
            )
        } catch (ex: Throwable) {
            // A parse failure and JSON that yields null both end in an empty list.
            null
        } ?: listOf()
    }

    class OfferTypeToken : ApiCall<List<WaitDriverOffer>>()
}
