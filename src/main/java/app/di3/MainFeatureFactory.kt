/*
 * Builds the main screen's presenter by handing twenty collaborators, from Android context to
 * repositories, interactors and managers, straight to the MainPresenterImpl constructor with no
 * transformation. The result is returned only as MainView, so callers depend on that type rather
 * than on the implementation. Nothing is cached or shared here, and no call order is required;
 * every dependency must be supplied by the caller.
 */
package app.di3

import agreement.NewDesignFlag
import android.content.Context
import app.data.OrderDeeplinkRepository
import debug.DebugManagerWrapper
import app.interactor.AuthRepository
import app.interactor.CityInteractor
import app.interactor.LogoutInteractor
import app.interactor.MenuStateListener
import app.interactor.OrderInteractor
import app.interactor.PaymentRepository
import app.interactor.PushMessageInteractor
import app.interactor.PushMessageRepository
import app.interactor.RoutePointTracker
import app.interactor.RoutePointTracker2
import app.interactor.ScreenNavigator
import app.interactor.TariffRepository
import app.interactor.TripsController
import app.interactor.TripsInteractor
import app.updates.AppsUpdatesManager
import com.priravik.priravik.api.ActionHandlerManager
import com.priravik.priravik.feature.main.MainPresenterImpl
import com.priravik.priravik.feature.main.MainView
import com.priravik.tools.remoteconfig.RemoteConfigManager

/**
 * As a Kotlin object it is a single stateless instance, so calls need no setup and do not affect
 * each other.
 */
object MainFeatureFactory {
    /**
     * Every call constructs a new MainPresenterImpl. The arguments are positional and follow the
     * declared parameter order, so adding or reordering a dependency means editing both lists
     * together. Match arguments by type rather than by name, since several names do not follow
     * their types; for example, suggestAddressInteractor is a RoutePointTracker2.
     */
    fun createMainFeature(
        context: Context,
        orderDeeplinkRepository: OrderDeeplinkRepository,
        authInteractor: AuthRepository,
        suggestAddressInteractor: RoutePointTracker2,
        orderInteractor: OrderInteractor,
        cityInteractor: CityInteractor,
        tripsInteractor: TripsInteractor,
        navigateInteractor: ScreenNavigator,
        paymentsInteractor: PaymentRepository,
        tariffsInteractor: TariffRepository,
        appsUpdatesManager: AppsUpdatesManager,
        pushMessagesInteractor: PushMessageRepository,
        menuInteractor: TripsController,
        notificationsInteractor: PushMessageInteractor,
        changeCityInteractor: RoutePointTracker,
        logoutInteractor: LogoutInteractor,
        newOrderController: NewDesignFlag,
        remoteConfigManager: RemoteConfigManager,
        debugManagerWrapper: DebugManagerWrapper,
        actionHandlerManager: ActionHandlerManager
    ): MainView = MainPresenterImpl(
        context,
        orderDeeplinkRepository,
        authInteractor,
        suggestAddressInteractor,
        orderInteractor,
        cityInteractor,
        tripsInteractor,
        navigateInteractor,
        paymentsInteractor,
        tariffsInteractor,
        appsUpdatesManager,
        pushMessagesInteractor,
        menuInteractor,
        notificationsInteractor,
        changeCityInteractor,
        logoutInteractor,
        newOrderController,
        remoteConfigManager,
        debugManagerWrapper,
        actionHandlerManager
    )
}
