/*
 * Decides whether the user's required identity documents are complete. It combines the cached
 * identities, the file names listed in that identity set's country storage folder, and a code
 * request made for each type. The cached identities supply both the folder id and the required
 * items. The storage listing is fetched once, up front. Each required item is then checked in
 * order.
 */
package app.interactor

import android.content.Context
import app.data.UserIdentityRepository
import debug.DebugManagerWrapper
import device.DeviceIdProvider
import app.extensions.BooleanUtils
import app.extensions.substringBeforeDot
import app.model.UserIdentities.Identity.Code as IdentityType
import storage.StorageFolder

class IdentityInteractorImpl(
    private val identityRepository: UserIdentityRepository,
    private val authInteractor: AuthRepository,
    private val storageInteractor: MediaStoreSource,
    private val debugManagerWrapper: DebugManagerWrapper
) : UploadedPersonalDataChecker {

    override suspend fun isPersonalDataUploaded(context: Context): Boolean {
        val identities = identityRepository.getCachedIdentities()
        // With no cached identities the folder is listed under an empty id.
        val uploadedDocumentNames = storageInteractor
            .listDataTypes(context, StorageFolder.Country((identities?.id ?: "")))
            .mapNotNull { it?.substringBeforeDot() }

        // Returns true when no identities or items are cached. An empty required list also yields
        // true, because `all` over nothing is true.
        val requiredIdentities = identities?.items?.filter { BooleanUtils.isTrue(it.isRequired) } ?: return true

        return requiredIdentities
            .map { identity -> identity.type }
            .all {
                // Types ONE, TWO and THREE pass only if the code request succeeds and the type's
                // code is among the uploaded names. `all` stops at the first false, so later
                // requests are skipped.
                when(it) {
                    IdentityType.ONE, IdentityType.TWO, IdentityType.THREE -> {
                        // The user id and device id are rebuilt for every matching identity, not
                        // once per check.
                        val id = authInteractor.getCurrentUser().userId?.toString()
                        val deviceId = DeviceIdProvider(context, debugManagerWrapper.getDebugManager()).deviceId
                        identityRepository.requestCode(id, deviceId, it) &&
                                uploadedDocumentNames.contains(it.code)
                    }
                    else -> {
                        // a type without verification counts as complete on its own
                        true
                    }
                }
            }
    }
}
