package auth

import android.content.Intent
import android.os.Build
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
    val account: User
    val isAuthorized: Boolean
    val authResult: AuthResult?
    val loginFlags: LoginResponseFlags?
    val isNewOrderActive: Boolean

    /** The login screens continue on their own when the session is already authorized (the last hello said so). */
    val isAutoLoginEnabled: Boolean get() = isAuthorized && authResult?.authorized == true

    /** The terms of use (HTML) the login form shows, from the last reply. */
    val termsText: String? get() = authResult?.termsText

    /** The last login reply. */
    val lastAuthData: AuthResult? get() = authResult

    /** The account of the previous authorization (its city). */
    fun getPrevAuthData(): User = account

    /** Screens draw under the system bars, as Android 15 (API 35) enforces. */
    fun isEdgeToEdge(): Boolean = Build.VERSION.SDK_INT >= 35

    fun changeCity(cityId: Int?, forced: Boolean)
    fun settings(onLanguageChanged: (() -> Unit)? = null)
    fun authorize(user: User?, authSource: String?)
    fun setAuthEnabled(authorized: Boolean)
    fun setRememberUser(rememberUser: Boolean)
    fun logout()
    fun onActivityStart(refreshOnStart: Boolean? = null)
    fun onActivityStop()
    fun createOrderFromFavorite(routeId: Long)

    /** Hands the intent of the permissions wizard for the start permissions to [launch]. */
    fun requestPermissionsIntent(launch: (Intent) -> Unit)

    /** The ride the app was opened for; it is refreshed before the main screen shows it. */
    fun setRideId(rideId: Long)
    suspend fun resetAuthData(forgotUer: Boolean, clearCountries: Boolean, clearCachedTrips: Boolean)
}
