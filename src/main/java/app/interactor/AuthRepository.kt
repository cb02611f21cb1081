/*
 * Declares the session and account operations: authentication and code confirmation, the current
 * user and login flags, country and city loading and selection, promo codes, and identity
 * requirements. Network-style work is marked suspend, and several of those calls hand back a Job
 * rather than a value, while cities are also exposed as a Flow.
 */
package app.interactor

import android.net.Uri
import com.priravik.priravik.struct.ActivatePromoCodeResponse
import com.priravik.priravik.struct.City
import com.priravik.priravik.struct.CodeResponse
import com.priravik.priravik.struct.ConfirmAuthKeyResponse
import com.priravik.priravik.struct.IdentityRequirements
import com.priravik.priravik.struct.SendCodeType
import com.priravik.priravik.struct.SendCodeTypes
import com.priravik.priravik.struct.User
import com.priravik.priravik.struct.login.HeaderNotification
import com.priravik.priravik.struct.login.LoginResponseFlags
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import com.priravik.priravik.struct.LoginResponse as AuthResult

interface AuthRepository {
    /**
     * fromPoint defaults to false when callers leave it out.
     */
    suspend fun suggestChangeCity(city: City, fromPoint: Boolean = false)
    fun setPinEnabled(uiCallbacks: UiCallbacks, enabled: Boolean)
    suspend fun getSendCodeTypes(user: User?): SendCodeTypes?
    fun getHeaderNotification(): HeaderNotification?
    suspend fun auth(account: User? = null, reason: String? = "auto"): Job?
    suspend fun confirmAuthKey(user: User?, authType: SendCodeType.CodeType?, token: String?, code: String?): ConfirmAuthKeyResponse?
    fun getCurrentUser(): User
    fun getTimestamp(): Long
    /** Server time minus this device's time, in ms; 0 when unknown. */
    fun getServerTimeOffset(): Long
    fun isLoggedIn(): Boolean
    fun getLoginFlags(): LoginResponseFlags?
    fun setBlocked(blocked: Boolean)
    fun setUser(user: User)
    fun saveToken(id: String, token: Uri?)
    suspend fun resetSession(forgotUser: Boolean, clearCountries: Boolean)
    fun isVerified(): Boolean
    /**
     * Countries come back typed as AuthResult, the import alias of LoginResponse, and
     * loadCountries is the suspend counterpart with the same type.
     */
    fun getCountries(): AuthResult?
    fun getCitiesFlow(): Flow<LoginResult?>
    fun clearCache()
    fun addSessionListener(session: UiCallbacks)
    fun isPhoneConfirmed(): Boolean
    fun isDriver(): Boolean
    /**
     * Besides the code type, callers pass whether it is the default type, whether this is a
     * resend, and the last Firebase error, if there was one.
     */
    suspend fun requestCode(user: User?, phone: String, type: SendCodeType.CodeType?, isDefault: Boolean, resend: Boolean, lastFirebaseError: Throwable?): CodeResponse?
    suspend fun loadCities(cityId: Int?, refreshCities: Boolean): Job?
    fun storeUser(user: User, uri: String?)
    fun getUserJob(): Job?
    fun isAuthorized(): Boolean
    /**
     * Declared to return a non-null response, unlike most value-returning suspend members here.
     */
    suspend fun activatePromoCode(code: String): ActivatePromoCodeResponse
    suspend fun loadCountries(): AuthResult?
    suspend fun selectCity(city: City?): Job?
    fun logout()
    fun getSelectedCity(): City?
    suspend fun loadIdentityRequirements(place: IdentityRequirements.IdentityPlace): IdentityRequirements
}
