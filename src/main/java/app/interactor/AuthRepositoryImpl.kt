package app.interactor

import android.net.Uri
import app.data.AuthDataRepository
import com.priravik.priravik.api.PriravikApi
import com.priravik.priravik.api.WebSocketService
import com.priravik.priravik.exceptions.AuthException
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
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import preferences.AppPreferences
import java.util.concurrent.CopyOnWriteArraySet
import com.priravik.priravik.struct.LoginResponse as AuthResult

/**
 * Login and the session: code types, sending and confirming the code (the token the code was sent
 * with becomes the account's auth key), hello, city choice, logout. The session listeners hear how
 * hello went (onFinish, onError with AuthException, showMessageWithLink for an update); the cities
 * flow goes Empty when a hello starts, then Success when authorized or Failure (null error for a
 * guest). After an authorized hello the WebSocket is connected.
 */
class AuthRepositoryImpl(
    private val serverApi: PriravikApi,
    private val authDataRepository: AuthDataRepository,
    private val webSocketService: WebSocketService,
    private val prefs: AppPreferences
) : AuthRepository {

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val loginResults = MutableStateFlow<LoginResult?>(null)
    private val sessionListeners = CopyOnWriteArraySet<UiCallbacks>()

    @Volatile private var userJob: Job? = null
    @Volatile private var timestamp = 0L
    // The server's clock less the device's, from the last hello that told the server's time.
    @Volatile private var serverTimeOffset = 0L
    // Set through setBlocked (AuthPresenterImpl.setRememberUser): logout then keeps the phone.
    @Volatile private var rememberUser = false

    override suspend fun suggestChangeCity(city: City, fromPoint: Boolean) =
        sessionListeners.forEach { it.onCitySelected(city, fromPoint) }

    override fun setPinEnabled(uiCallbacks: UiCallbacks, enabled: Boolean) {
        if (enabled) sessionListeners.add(uiCallbacks) else sessionListeners.remove(uiCallbacks)
    }

    override fun addSessionListener(session: UiCallbacks) {
        sessionListeners.add(session)
    }

    override suspend fun getSendCodeTypes(user: User?): SendCodeTypes? =
        runCatching { serverApi.getSendCodeTypes(user) }.getOrNull()

    override suspend fun requestCode(
        user: User?, phone: String, type: SendCodeType.CodeType?, isDefault: Boolean, resend: Boolean, lastFirebaseError: Throwable?
    ): CodeResponse? = runCatching { serverApi.sendAuthCode(user, phone, type, isDefault, lastFirebaseError) }.getOrNull()

    override suspend fun confirmAuthKey(user: User?, authType: SendCodeType.CodeType?, token: String?, code: String?): ConfirmAuthKeyResponse? {
        val response = runCatching { serverApi.confirmAuthKey(user, authType?.value, token, code) }.getOrNull()
        if (response?.success == true && user != null) {
            user.authKey = user.code
            authDataRepository.user = user
        }
        return response
    }

    /** Runs hello for the account (stored first when given) in the background; the job is getUserJob(). */
    override suspend fun auth(account: User?, reason: String?): Job? {
        account?.let { authDataRepository.user = it }
        userJob?.cancel()
        return scope.launch { hello(reason) }.also { userJob = it }
    }

    private suspend fun hello(reason: String?) {
        loginResults.value = LoginResult.Empty
        val user = authDataRepository.user
        try {
            val result = serverApi.hello(user, reason)
            authDataRepository.processHelloResponse(result)
            timestamp = System.currentTimeMillis()
            result.serverTime?.let { serverTimeOffset = it - timestamp }
            prefs.isSessionActive = result.authorized == true
            val updateUrl = result.updateUrl
            when {
                !updateUrl.isNullOrEmpty() -> sessionListeners.forEach { it.showMessageWithLink(result.message.orEmpty(), updateUrl) }
                result.authorized == true -> {
                    webSocketService.connect(result, null, user.phone.orEmpty(), true)
                    sessionListeners.forEach { it.onFinish() }
                }
                authDataRepository.isRegistered() -> sessionListeners.forEach { it.onError(AuthException(result, user)) }
                // A guest (never registered) ends here too: the screen then offers the login.
                else -> sessionListeners.forEach { it.onFinish() }
            }
            loginResults.value = if (result.authorized == true) LoginResult.Success(result) else LoginResult.Failure(null)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            loginResults.value = LoginResult.Failure(e)
            sessionListeners.forEach { it.onError(e) }
        }
    }

    override fun storeUser(user: User, uri: String?) {
        scope.launch { auth(user, uri) }
    }

    override suspend fun loadCities(cityId: Int?, refreshCities: Boolean): Job? = scope.launch {
        val countries = if (refreshCities) authDataRepository.loadCountries() else authDataRepository.getCountries()
        selectCity(countries.flatMap { it.cities }.firstOrNull { it.id == cityId })?.join()
    }

    /** Makes the city the account's (null keeps the current one) and runs hello again. */
    override suspend fun selectCity(city: City?): Job? {
        city?.let { authDataRepository.user = authDataRepository.user.also { user -> user.city = it } }
        return auth(null, "city")
    }

    override suspend fun resetSession(forgotUser: Boolean, clearCountries: Boolean) {
        userJob?.cancel()
        webSocketService.closeConnection()
        authDataRepository.logout(forgotUser, clearCountries)
        prefs.isSessionActive = false
        loginResults.value = LoginResult.Empty
    }

    override fun logout() {
        scope.launch { resetSession(!rememberUser, false) }
    }

    override fun clearCache() = logout()

    override suspend fun activatePromoCode(code: String): ActivatePromoCodeResponse =
        runCatching { serverApi.activatePromoCode(code) }.getOrNull() ?: ActivatePromoCodeResponse()

    override suspend fun loadIdentityRequirements(place: IdentityRequirements.IdentityPlace): IdentityRequirements =
        runCatching { serverApi.getIdentityRequirements(place) }.getOrNull() ?: IdentityRequirements()

    /** A fresh hello reply (the stored one when offline), null when there is none. */
    override suspend fun loadCountries(): AuthResult? = runCatching { authDataRepository.hello() }.getOrNull()

    override fun getCountries(): AuthResult? = authDataRepository.getHelloResponse()

    override fun getCitiesFlow(): Flow<LoginResult?> = loginResults

    override fun getHeaderNotification(): HeaderNotification? = authDataRepository.getHelloResponse()?.headerNotification

    override fun getLoginFlags(): LoginResponseFlags? = authDataRepository.getHelloResponse()?.loginFlags

    override fun isVerified(): Boolean = authDataRepository.getHelloResponse()?.isVerified == true

    override fun getCurrentUser(): User = authDataRepository.user

    override fun setUser(user: User) {
        authDataRepository.user = user
    }

    override fun getSelectedCity(): City? = authDataRepository.user.city

    override fun getTimestamp(): Long = timestamp

    override fun getServerTimeOffset(): Long = serverTimeOffset

    override fun getUserJob(): Job? = userJob

    /** An account is logged in when its phone and auth key are stored; authorized when this session's hello said so. */
    override fun isLoggedIn(): Boolean = authDataRepository.isRegistered()

    override fun isAuthorized(): Boolean = authDataRepository.isAuthorized()

    override fun isPhoneConfirmed(): Boolean = authDataRepository.isRegistered()

    // The hello reply names no driver role: this app's users are riders.
    override fun isDriver(): Boolean = false

    /** A deep link's token (e.g. "order"): handed to the session listeners; null when it was handled. */
    override fun saveToken(id: String, token: Uri?) = sessionListeners.forEach { it.onAction(id, token) }

    override fun setBlocked(blocked: Boolean) {
        rememberUser = blocked
    }
}
