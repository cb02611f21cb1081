/*
 * Reads user identities from a cached remote-config string parsed with Gson, and records code
 * requests and verification results through the local data source. Both code methods substitute
 * "0" for a null mcc and pass only the code's value, or null.
 */
package app.data

import app.model.UserIdentities
import com.google.gson.Gson
import com.priravik.tools.remoteconfig.RemoteConfigManager

internal class UserIdentityRepositoryImpl(
    private val localDataSource: LocalDataSource,
    private val remoteConfigManager: RemoteConfigManager
) : UserIdentityRepository {

    // Null when the cached value is missing or cannot be parsed
    private fun readIdentitiesFromCache(): UserIdentities? {
        // Any exception from reading or parsing turns into null instead of propagating.
        return runCatching {
            // Creates a new plain Gson on each call rather than using the one from JsonConfig.
            Gson().fromJson<UserIdentities>(
                remoteConfigManager.getCachedString("userIdentities"),
                UserIdentitiesTypeToken().type
            )
        }.getOrNull()
    }

    override suspend fun getCachedIdentities(): UserIdentities? {
        return readIdentitiesFromCache()
    }

    override suspend fun requestCode(idPhone: String?, mcc: String?, code: UserIdentities.Identity.Code?): Boolean {
        // For example, a null mcc and a code with value "12" save (idPhone, "0", "12").
        return localDataSource.saveVerificationCode(idPhone, mcc ?: "0", code?.value)
    }

    override suspend fun verifyCode(idPhone: String?, mcc: String?, code: UserIdentities.Identity.Code?, complete: Boolean) {
        localDataSource.saveVerificationResult(idPhone, mcc ?: "0", code?.value, complete)
    }
}
