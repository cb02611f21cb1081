package auth

import app.interactor.UiCallbacks
import com.priravik.priravik.struct.City
import com.priravik.priravik.struct.User
import com.priravik.priravik.struct.login.LoginResponseFlags
import com.priravik.priravik.struct.LoginResponse as AuthResult

/**
 * The session as each screen sees it: authorization, city, settings and the reset on logout. It
 * listens to AuthRepository's session while its screen is started.
 */
interface AppController : UiCallbacks {
    val user: User
    val isAuthorized: Boolean
    val profileConfig: AuthResult?
    val loginFlags: LoginResponseFlags?
    val isNewOrderActive: Boolean

    fun changeCity(cityId: Int?, forced: Boolean)
    fun settings(onLanguageChanged: (() -> Unit)? = null)
    fun auth(user: User?, authSource: String?)
    fun setAuthEnabled(authorized: Boolean)
    fun setRememberUser(rememberUser: Boolean)
    fun logout()
    fun onActivityStart(refreshOnStart: Boolean? = null)
    fun onActivityStop()
    fun createOrderFromFavorite(routeId: Long)
    suspend fun resetAuthData(forgotUer: Boolean, clearCountries: Boolean, clearCachedTrips: Boolean)
}
