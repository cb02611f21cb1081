package app.interactor

import com.priravik.priravik.struct.LoginResponse as AuthResult
import com.priravik.priravik.struct.ProfileResponse
import com.priravik.priravik.struct.SuccessMessageResponse

/**
 * The user's profile: loaded from the server and stored, edited through queued changes that
 * saveProfile sends.
 */
interface ProfileSource {
    /** The stored profile; withChanges runs the queued edits on it too. */
    fun getCachedProfile(withChanges: Boolean = false): ProfileResponse?
    suspend fun loadProfile(): ProfileResponse?
    suspend fun recoverProfile(): Boolean
    suspend fun submitProfile(bypassOrder: Boolean = false): SuccessMessageResponse?
    fun saveProfileFields(surname: String?, name: String?, patronymic: String?)
    fun setSurname(surname: String?)
    fun setFirstName(firstName: String?)
    fun setPatronymic(patronymic: String?)
    fun setCity(city: String?)
    fun setEmail(email: String?)
    fun setBirth(birth: String?)
    fun setGender(gender: String?)
    fun setIdentityCard(identityCard: String?)
    fun setDocumentNumber(documentNumber: String?)
    fun setReferralCode(referralCode: String?)
    fun setNotificationsEnabled(enabled: Boolean)
    fun setAuthData(authData: AuthResult?)
    fun clearProfile()
    suspend fun verifyIdentity(cpf: String, birth: String): SuccessMessageResponse?
    suspend fun confirmPhone(code: String): SuccessMessageResponse
}
