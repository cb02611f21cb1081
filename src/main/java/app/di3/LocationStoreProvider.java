/*
 * Supplies an AppController from ControllerFactory.INSTANCE.createMainController, passing along
 * the context and nine collaborators, and throws NullPointerException if it returns null.
 */
package app.di3;

import android.content.Context;

import address.AddressInteractor;
import agreement.NewDesignFlag;
import auth.AppController;
import debug.DebugManagerWrapper;
import app.interactor.AuthRepository;
import app.interactor.OrderInteractor;
import app.interactor.RoutePointTracker2;
import app.interactor.ScreenNavigator;
import app.interactor.SettingsRepository;
import interactor.TripsInteractor;

public final class LocationStoreProvider implements qe.a_2 {
  /**
   * Takes the same ten parameters in the same order as OrderStoreProvider.provide but calls
   * ControllerFactory instead of OrderProvidesModule; each list must match its own factory's
   * parameter order, since arguments are forwarded positionally.
   */
  public static AppController provide(
      Context context,
      AuthRepository authRepository,
      SettingsRepository settingsRepository,
      RoutePointTracker2 routePointTracker,
      OrderInteractor orderInteractor,
      TripsInteractor tripsInteractor,
      ScreenNavigator screenNavigator,
      AddressInteractor addressInteractor,
      DebugManagerWrapper debugInteractor,
      NewDesignFlag newDesignFlag) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(ControllerFactory.INSTANCE.createMainController(context, authRepository, settingsRepository, routePointTracker, orderInteractor, tripsInteractor, screenNavigator, addressInteractor, debugInteractor, newDesignFlag));
  }
}
