/*
 * Declares requesting and verifying an identity code and reading cached identities, with every
 * code argument nullable.
 */
package app.data

import app.model.UserIdentities

interface UserIdentityRepository {
    suspend fun requestCode(idPhone: String?, mcc: String?, code: UserIdentities.Identity.Code?): Boolean

    suspend fun verifyCode(idPhone: String?, mcc: String?, code: UserIdentities.Identity.Code?, complete: Boolean)

    suspend fun getCachedIdentities(): UserIdentities?
}
