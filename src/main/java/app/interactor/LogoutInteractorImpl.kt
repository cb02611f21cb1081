/*
 * Signs the user out of Firebase, then resets state held by several collaborators in a fixed
 * order, ending by stopping the tracking service through the application context.
 */
package app.interactor

import com.google.firebase.auth.FirebaseAuth
import com.priravik.priravik.PriravikApplication
import com.priravik.priravik.feature.services.tracking.TrackingService

class LogoutInteractorImpl(
    private val authInteractor: AuthRepository,
    private val suggestAddressInteractor: RoutePointTracker2,
    private val menuInteractor: TripsController,
    private val tripsInteractor: TripsInteractor,
    private val favoritesInteractor: FavoritesInteractor,
    private val orderInteractor: OrderInteractor
):LogoutInteractor {
    override suspend fun logout() {
        // Anything thrown by the Firebase sign-out is caught and dropped, so the local resets
        // below still run.
        try {
            FirebaseAuth.getInstance().signOut()
        } catch (ignored: Throwable) {
        }
        authInteractor.resetSession(true, true)
        suggestAddressInteractor.reset()
        menuInteractor.start()
        tripsInteractor.clear()
        favoritesInteractor.refreshFavorites()
        orderInteractor.resetState()
        TrackingService.stop(PriravikApplication.context)
    }
}
