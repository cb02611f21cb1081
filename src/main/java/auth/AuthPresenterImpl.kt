/*
 * Presenter that ties login and session handling to the order, trip, address and navigation
 * interactors. authorize() sets authInProgress and starts the repository's auth() on the IO
 * dispatcher. onFinish() clears that flag, loads settings, re-stores the current user and may open
 * the required-profile screen. onError() reads the same flag to decide whether to send the user
 * back to the login screen. onActivityStart() registers this presenter with the repository as its
 * session listener.
 */
package auth

import com.priravik.priravik.struct.LoginResponse as AuthResult
import address.AddressInteractor
import agreement.NewDesignFlag
import android.content.Context
import android.content.Intent
import android.os.Build
import com.priravik.priravik.feature.permission.PermissionsState
import com.priravik.priravik.feature.permission.PermissionsWizardActivity
import android.net.Uri
import androidx.core.os.bundleOf
import com.priravik.priravik.exceptions.AuthException
import com.priravik.priravik.feature.core.Presenter
import com.priravik.priravik.feature.login.LoginActivity
import com.priravik.priravik.struct.City
import com.priravik.priravik.struct.User
import com.priravik.priravik.struct.login.LoginResponseFlags
import debug.DebugManagerWrapper
import app.extensions.BooleanUtils
import app.interactor.AuthRepository
import app.interactor.OrderInteractor
import app.interactor.RoutePointTracker2
import app.interactor.ScreenNavigator
import app.interactor.SettingsRepository
import app.interactor.TripsInteractor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import utils.ThreadUtils

class AuthPresenterImpl(
    private val context: Context?,
    private val settingsInteractor: SettingsRepository,
    private val authInteractor: AuthRepository,
    private val suggestAddressInteractor: RoutePointTracker2,
    private val orderInteractor: OrderInteractor,
    private val tripsInteractor: TripsInteractor,
    private val navigateInteractor: ScreenNavigator,
    private val addressInteractor: AddressInteractor,
    private val debugManagerWrapper: DebugManagerWrapper,
    private val newOrderController: NewDesignFlag

) : Presenter<AuthView>(), AppController {

    /**
     * Shared between authorize(), onFinish() and onError(). While it is true, onError() skips the
     * login redirect and only hands the exception to the view.
     */
    private var authInProgress: Boolean = false

    private var cachedUser: User? = null

    /**
     * Falls back to the repository's current user whenever cachedUser is null.
     */
    override val account: User
        get() = cachedUser ?: authInteractor.getCurrentUser()

    override val isAuthorized: Boolean
        get() = authInteractor.isLoggedIn()

    override fun changeCity(cityId: Int?, forced: Boolean) {
        scope.launch(Dispatchers.IO) {
            // Order state and address suggestions are reset when the new design is on, when forced
            // is set, or when there is no delivery. For example, with forced false, the new design
            // off and an active delivery, nothing is reset and only the cities reload.
            if (isNewOrderActive || forced || orderInteractor.hasDelivery().not()) {
                orderInteractor.resetState()
                suggestAddressInteractor.reset()
            }
            authInteractor.loadCities(cityId, false)
        }
    }

    override fun settings(onLanguageChanged: (() -> Unit)?) {
        scope.launch(Dispatchers.IO) {
            settingsInteractor.loadSettings()
            // The callback runs on the IO dispatcher, after loadSettings() has returned.
            onLanguageChanged?.invoke()
        }
    }

    override fun authorize(user: User?, authSource: String?) {
        scope.launch(Dispatchers.IO) {
            // Any source other than "manual", null included, clears the order state and
            // suggestions before auth.
            if (authSource != "manual") {
                orderInteractor.resetState()
                suggestAddressInteractor.reset()
            }
            // Set before the repository call, so an onError() during this attempt does not
            // redirect to login.
            authInProgress = true
            authInteractor.auth(user, authSource)
        }
    }

    override fun onFinish() {
        // The app's settings (its languages among them) load once a hello has gone through.
        settings()
        scope.launch(Dispatchers.IO) {
            authInProgress = false

            // Writes the repository's current user back through setUser() before the view block
            // below runs.
            authInteractor.setUser(authInteractor.getCurrentUser())

            launchWithView(scope) {
                onCleared()

                // Fields required everywhere take precedence over the strictly required profile fields
                val fields = (authResult?.requiredProfileFields?.filter { it.scope == "everywhere" }
                    .takeIf { !it.isNullOrEmpty() } ?: authResult?.requiredProfileFields?.filter {
                    // For example, with one "everywhere" field and two strict "profile" fields,
                    // only the "everywhere" field is passed. The strict profile fields are used
                    // only when no "everywhere" field exists.
                    it.scope == "profile" && it.requirement == "strict"
                })

                // The required-profile screen opens only for an authorized user with a non-empty
                // field list, a non-null context, and LoginActivity not already on top. A null
                // authResult yields null fields, so there is no redirect.
                if (this@AuthPresenterImpl.isAuthorized) {
                    if (fields != null && fields.isNotEmpty()) {
                        if (context != null) {
                            if (!ThreadUtils.isActivityOnTop(context, LoginActivity::class.java)) {
                                navigateInteractor.replaceScreen(
                                    "REQUIRED_PROFILE",
                                    bundleOf("EXTRA_FIELDS" to fields)
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onError(ex: Exception) {
        scope.launch {
            // The redirect needs three things: no auth call in progress, an AuthException, and a
            // context whose top activity is not LoginActivity. The view's onException() below runs
            // in every case.
            if (!authInProgress) {
                if (ex is AuthException) {
                    authInProgress = false
                    if (context != null && !ThreadUtils.isActivityOnTop(context, LoginActivity::class.java)) {
                        // An exception with no user produces no redirect. loginFlag is null when
                        // authResult or its loginFlags are missing, and BooleanUtils.isTrue turns
                        // it into the flag the login screen receives.
                        ex.user?.let { user ->
                            val loginFlag = ex.authResult?.loginFlags?.isPromocodeAvailable

                            navigateInteractor.replaceScreen(
                                "LOGIN",
                                bundleOf(
                                    "user" to user,
                                    "promocode_available" to BooleanUtils.isTrue(loginFlag),
                                    "disable_back_button_extra" to true,
                                )
                            )
                        }
                    }
                }
            }

            withView(this) {
                onException(ex)
            }
        }
    }

    override fun setAuthEnabled(authorized: Boolean) {
        // Passes this presenter along with the flag to the repository.
        authInteractor.setPinEnabled(this, authorized)
    }

    override fun setRememberUser(rememberUser: Boolean) {
        authInteractor.setBlocked(rememberUser)
    }

    override fun logout() {
        authInteractor.clearCache()
    }

    override fun onActivityStart(refreshOnStart: Boolean?) {
        authInteractor.addSessionListener(this)
    }

    override fun onActivityStop() {
        // Stopping the activity turns the PIN flag off for this presenter rather than removing the
        // session listener.
        authInteractor.setPinEnabled(this, false)
    }

    // The repository asks for no retry of its own: a screen retries through auth().
    override fun onRetryRequested() {}

    override fun createOrderFromFavorite(routeId: Long) {
        scope.launch(Dispatchers.IO) {
            // Pending suggestion work is cancelled before the order is built from the favorite
            // route.
            suggestAddressInteractor.cancel()
            orderInteractor.createOrderFromFavorite(routeId)
        }
    }

    override suspend fun resetAuthData(
        forgotUer: Boolean,
        clearCountries: Boolean,
        clearCachedTrips: Boolean,
    ) {
        // The steps run in a fixed order: addresses, then session, then order state. Trips are
        // refreshed and then cleared only when clearCachedTrips is true.
        addressInteractor.clear()
        authInteractor.resetSession(forgotUer, clearCountries)
        orderInteractor.resetState()
        if (!clearCachedTrips) {
            return
        }
        tripsInteractor.refreshTrips()
        tripsInteractor.clear()
    }

    override fun requestPermissionsIntent(launch: (Intent) -> Unit) {
        val state = PermissionsState()
        // Notification is requested only on API 33 and above, and phone state only on API 28 and
        // above. takeIf gives null on older versions and listOfNotNull drops it, so on API 30 the
        // list is location and phone state.
        val permissions = listOfNotNull(
            state.notification().takeIf { Build.VERSION.SDK_INT >= 33 },
            state.location(),
            state.phoneState().takeIf { Build.VERSION.SDK_INT >= 28 })
        // A null context launches nothing.
        context?.let { launch(PermissionsWizardActivity.createIntent(it, permissions)) }
    }

    override fun setRideId(rideId: Long) {
        // force = true makes the trip load go through getTrip's forced path on the IO dispatcher.
        scope.launch(Dispatchers.IO) { tripsInteractor.getTrip(rideId, force = true) }
    }

    override fun showMessageWithLink(message: String, link: String) {
        launchWithView(scope) {
            // The repository logout runs only when onMessageLink returns true.
            if (onMessageLink(message, link)) {
                authInteractor.logout()
            }
        }
    }

    override fun onCitySelected(city: City, isCallFromSettings: Boolean) {
        launchWithView(scope) {
            // The call is made inside launchWithView with the arguments unchanged.
            onCitySelected(city, isCallFromSettings)
        }
    }

    override val authResult: AuthResult?
        get() = authInteractor.getCountries()

    override val loginFlags: LoginResponseFlags?
        get() = authInteractor.getLoginFlags()

    override val isNewOrderActive: Boolean
        get() = newOrderController.isNewDesignEnabled

    override fun onAction(action: String, uri: Uri?) {
        launchWithView(scope) {
            onAction(action, uri)
        }
    }
}
