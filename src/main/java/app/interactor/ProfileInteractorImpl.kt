/*
 * Keeps the user profile in step between local storage and the server, with edits held as a queue
 * of lambdas that mutate a profile. The setter methods only enqueue a mutation. getCachedProfile
 * can run the queue against the stored profile without draining it, while applyChanges drains the
 * queue under the list's lock and runs it against a profile it resolves. submitProfile and
 * verifyIdentity call applyChanges, then store the result only when the server reports success.
 * loadProfile refreshes the stored copy from the server, with feature flags taken from the saved
 * login response.
 */
package app.interactor

import com.priravik.priravik.struct.LoginResponse as AuthResult
import com.priravik.priravik.api.PriravikApi
import com.priravik.priravik.struct.ProfileResponse
import com.priravik.priravik.struct.SuccessMessageResponse
import app.extensions.BooleanUtils
import app.data.AuthDataRepository
import app.data.ProfileStorage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.Collections

class ProfileInteractorImpl(
    private val authDataRepository: AuthDataRepository,
    private val profileRepository: ProfileStorage,
    private val serverApi: PriravikApi
) : CacheHolder(), ProfileSource {

    // Local edits queued until they are applied to the stored profile
    private var pendingChanges: MutableList<(ProfileResponse?) -> Unit> = Collections.synchronizedList(ArrayList())

    override fun getCachedProfile(withChanges: Boolean): ProfileResponse? {
        val profile: ProfileResponse? = profileRepository.profile

        if (withChanges) {
            // The queue is copied under its lock so that concurrent adds cannot break the
            // iteration. It is not cleared here, so the same edits run again on the next such call
            // and again in applyChanges.
            synchronized(pendingChanges) { pendingChanges.toList() }.forEach { change -> change(profile) }
        }

        return profile
    }

    override suspend fun loadProfile(): ProfileResponse? {
        return withContext(Dispatchers.IO) {
            var profile: ProfileResponse? = serverApi.getProfile()

            if (profile != null) {
                val login: AuthResult? = authDataRepository.getHelloResponse()
                // Each numeric flag counts as enabled only when it equals 1, so a missing login
                // response or missing flags object leaves both of these false.
                profile.setProfileDeletionEnabled(login?.flags?.profileDeletion == 1)
                profile.setProfileRecoveryEnabled(login?.flags?.profileRecovery == 1)
                profile.setCpfCheckEnabled(BooleanUtils.isTrue(login?.flags?.cpfCheck))
            }

            // This is assigned even when the server returns null, which replaces the stored
            // profile with null.
            profileRepository.profile = profile

            return@withContext profile
        }
    }

    override suspend fun recoverProfile(): Boolean {
        return withContext(Dispatchers.IO) {
            return@withContext BooleanUtils.isTrue(serverApi.cancelPendingRequest()?.success)
        }
    }

    override suspend fun submitProfile(bypassOrder: Boolean): SuccessMessageResponse? {
        return withContext(Dispatchers.IO) {
            var response: SuccessMessageResponse? = null
            // This drains every pending edit onto the current profile before the profile is sent.
            val profile = applyChanges()

            if (profile != null) {
                response = serverApi.updateProfile(profile, bypassOrder)
            }

            if (BooleanUtils.isTrue(response?.success)) {
                // The local copy is replaced only after the server confirms the update.
                profileRepository.profile = profile
            }

            return@withContext response
        }
    }

    override fun saveProfileFields(surname: String?, name: String?, patronymic: String?) {
        pendingChanges.add { it?.setSurname(surname); it?.setFirstName(name); it?.setPatronymic(patronymic) }
    }

    override fun setSurname(surname: String?) {
        pendingChanges.add { it?.setSurname(surname) }
    }

    override fun setFirstName(firstName: String?) {
        pendingChanges.add { it?.setFirstName(firstName) }
    }

    override fun setPatronymic(patronymic: String?) {
        pendingChanges.add { it?.setPatronymic(patronymic) }
    }

    override fun setCity(city: String?) {
        pendingChanges.add { it?.setCity(city) }
    }

    override fun setEmail(email: String?) {
        pendingChanges.add { it?.setEmail(email) }
    }

    override fun setBirth(birth: String?) {
        pendingChanges.add { it?.birth = birth }
    }

    override fun setGender(gender: String?) {
        pendingChanges.add { it?.gender = gender }
    }

    override fun setIdentityCard(identityCard: String?) {
        pendingChanges.add { it?.identityCard = identityCard }
    }

    override fun setDocumentNumber(documentNumber: String?) {
        pendingChanges.add { it?.setDocumentNumber(documentNumber) }
    }

    override fun setReferralCode(referralCode: String?) {
        pendingChanges.add { it?.setReferralCode(referralCode) }
    }

    override fun setNotificationsEnabled(enabled: Boolean) {
        // The profile holds this flag as an integer: true becomes 1 and false becomes 0.
        pendingChanges.add { it?.setNotificationsEnabled(if (enabled) 1 else 0) }
    }

    override fun setAuthData(authData: AuthResult?) {
        if (authData != null) {
            // This replaces the stored profile with one built from the login data; a null argument
            // leaves the stored profile as it is.
            profileRepository.profile = ProfileResponse(authData)
        }
    }

    override fun clearProfile() {
        // Only the queued edits are discarded; the stored profile is left untouched.
        pendingChanges.clear()
    }

    override suspend fun verifyIdentity(cpf: String, birth: String): SuccessMessageResponse? {
        return withContext(Dispatchers.IO) {
            var response: SuccessMessageResponse? = serverApi.submitPersonalData(cpf, birth)

            if (BooleanUtils.isTrue(response?.success)) {
                // CPF and birth date are queued only after the server accepts them, then applied
                // with any other pending edits.
                pendingChanges.add { it?.cpf = cpf }
                setBirth(birth)
                // applyChanges drains the whole queue, so edits queued earlier through the setters
                // are stored here as well.
                profileRepository.profile = applyChanges()
            }

            return@withContext response
        }
    }

    override suspend fun confirmPhone(code: String): SuccessMessageResponse {
        return withContext(Dispatchers.IO) {
            // A null server reply is turned into a default-constructed response, so this method
            // never returns null.
            return@withContext serverApi.verifyConfirmationCode(code) ?: SuccessMessageResponse()
        }
    }

    suspend fun applyChanges(): ProfileResponse? {
        return withContext(Dispatchers.IO) {
            // With no stored profile yet (a rider just logged in), the edits go onto the server's profile, else the one this session's hello gives
            val profile: ProfileResponse? = profileRepository.profile ?: runCatching { loadProfile() }.getOrNull()
                ?: authDataRepository.getHelloResponse()?.let { ProfileResponse(it) }
            // The copy and the clear happen in one block synchronized on the list, the same lock
            // its add uses. A concurrent edit therefore lands either in this batch or in the next
            // one, and is never lost between the copy and the clear.
            val changes = synchronized(pendingChanges) { pendingChanges.toList().also { pendingChanges.clear() } }
            // Every lambda guards its target with a safe call, so if no profile could be resolved,
            // the drained edits have no effect.
            changes.forEach { it(profile) }

            return@withContext profile
        }
    }
}
