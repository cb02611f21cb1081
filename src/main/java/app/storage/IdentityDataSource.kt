/*
 * Suspending contract to create, save and delete IdentityStatusWrapper records, with deleteAll
 * returning an Int.
 */
package app.storage

interface IdentityDataSource {
    suspend fun createIdentityStatus(idPhone: String, mcc: String, code: String): IdentityStatusWrapper?
    suspend fun saveIdentityStatus(data: IdentityStatusWrapper)
    suspend fun deleteAll(): Int
}
