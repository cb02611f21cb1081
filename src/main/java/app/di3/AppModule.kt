/*
 * Wires up the application controller by handing already-built repositories, interactors and flags
 * straight to AuthPresenterImpl, with no logic of its own. Callers must supply every dependency,
 * since nothing here creates or caches one.
 */
package app.di3

import auth.AppController
import auth.AuthPresenterImpl
import android.content.Context
import debug.DebugManagerWrapper
import address.AddressInteractor
import agreement.NewDesignFlag
import app.interactor.AuthRepository
import app.interactor.OrderInteractor
import app.interactor.RoutePointTracker2
import app.interactor.ScreenNavigator
import app.interactor.SettingsRepository
import app.interactor.TripsInteractor

object AppModule {

    /**
     * Arguments are passed in the constructor's order, which puts settingsInteractor before
     * authInteractor. That differs from this function's parameter order, so keep both lists
     * aligned when either signature changes.
     */
    fun createAppController(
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
    ): AppController = AuthPresenterImpl(
        context,
        settingsInteractor, authInteractor, suggestAddressInteractor,
        orderInteractor, tripsInteractor, navigateInteractor, addressInteractor, debugManagerWrapper,
        newOrderController
    )
}
