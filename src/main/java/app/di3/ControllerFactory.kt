/*
 * Builds the main AppController as an AuthPresenterImpl from a context, seven interactors, the
 * debug manager wrapper and a NewDesignFlag, and returns a new presenter on every call.
 */
package app.di3

import agreement.NewDesignFlag
import android.content.Context
import auth.AppController
import auth.AuthPresenterImpl
import debug.DebugManagerWrapper
import app.interactor.AuthRepository
import app.interactor.OrderInteractor
import app.interactor.RoutePointTracker2
import app.interactor.ScreenNavigator
import app.interactor.SettingsRepository
import app.interactor.TripsInteractor
import address.AddressInteractor

object ControllerFactory {
    fun createMainController(
        context: Context,
        authInteractor: AuthRepository,
        settingsInteractor: SettingsRepository,
        suggestAddressInteractor: RoutePointTracker2,
        orderInteractor: OrderInteractor,
        tripsInteractor: TripsInteractor,
        navigateInteractor: ScreenNavigator,
        addressInteractor: AddressInteractor,
        debugManagerWrapper: DebugManagerWrapper,
        newOrderController: NewDesignFlag
    ): AppController {
        // settingsInteractor is passed before authInteractor, the reverse of this method's
        // parameter order; the positions follow the presenter's constructor, so keep them when
        // editing.
        return AuthPresenterImpl(
            context,
            settingsInteractor,
            authInteractor,
            suggestAddressInteractor,
            orderInteractor,
            tripsInteractor,
            navigateInteractor,
            addressInteractor,
            debugManagerWrapper,
            newOrderController
        )
    }
}
