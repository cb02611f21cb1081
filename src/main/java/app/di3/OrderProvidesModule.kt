/*
 * Builds the order screen's AppController through one factory function that takes ten
 * collaborators and returns a new AuthPresenterImpl on every call. It keeps no state of its own
 * and adds no logic.
 */
package app.di3

import android.content.Context
import app.interactor.AuthRepository
import app.interactor.OrderInteractor
import app.interactor.RoutePointTracker2
import app.interactor.ScreenNavigator
import app.interactor.SettingsRepository
import app.interactor.TripsInteractor
import auth.AppController
import auth.AuthPresenterImpl
import agreement.NewDesignFlag
import debug.DebugManagerWrapper
import app.address.AddressInteractor

object OrderProvidesModule {
    fun provideOrderFeature(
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
        // The arguments are positional, and settingsInteractor goes before authInteractor here,
        // unlike in the parameter list above, so any reordering must follow the constructor's own
        // parameter order.
        return AuthPresenterImpl(
            context, settingsInteractor, authInteractor, suggestAddressInteractor,
            orderInteractor, tripsInteractor, navigateInteractor, addressInteractor,
            debugManagerWrapper, newOrderController
        )
    }
}
