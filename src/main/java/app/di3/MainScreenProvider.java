/*
 * Supplies the MainView by forwarding twenty dependencies unchanged to
 * MainFeatureFactory.INSTANCE.createMainFeature, and throws NullPointerException if the factory
 * returns null. The dependencies cover orders, trips, payments, tariffs, push messages, logout,
 * remote config, debug and API settings. Nothing runs here beyond the forward and the null check.
 */
package app.di3;

import android.content.Context;

import com.priravik.priravik.api.ApiConfig;
import com.priravik.priravik.feature.main.MainView;
import com.priravik.tools.remoteconfig.RemoteConfigManager;

import agreement.NewDesignFlag;
import app.data.OrderDeeplinkRepository;
import debug.DebugManagerWrapper;
import app.interactor.AuthRepository;
import interactor.CityInteractor;
import app.interactor.LogoutInteractor;
import app.interactor.OrderInteractor;
import app.interactor.PaymentRepository;
import app.interactor.PushMessageInteractor;
import app.interactor.PushMessageRepository;
import app.interactor.RoutePointTracker;
import app.interactor.RoutePointTracker2;
import app.interactor.ScreenNavigator;
import app.interactor.TariffRepository;
import app.interactor.TripsController;
import interactor.TripsInteractor;
import service.ServiceConfig;

public final class MainScreenProvider implements qe.a_2 {
  /**
   * The RoutePointTracker2 argument is named routePointTracker and the RoutePointTracker argument
   * routePointTracker2; both reach createMainFeature by position, fourth and fifteenth, so any
   * change to the factory's parameter order must be mirrored here.
   */
  public static MainView provide(
      Context context,
      OrderDeeplinkRepository orderDeeplinkRepository,
      AuthRepository authRepository,
      RoutePointTracker2 routePointTracker,
      OrderInteractor orderInteractor,
      CityInteractor cityInteractor,
      TripsInteractor tripsInteractor,
      ScreenNavigator screenNavigator,
      PaymentRepository paymentRepository,
      TariffRepository tariffRepository,
      ServiceConfig serviceConfig,
      PushMessageRepository pushMessageRepository,
      TripsController tripsController,
      PushMessageInteractor pushMessageInteractor,
      RoutePointTracker routePointTracker2,
      LogoutInteractor logoutInteractor,
      NewDesignFlag newDesignFlag,
      RemoteConfigManager remoteConfigManager,
      DebugManagerWrapper debugInteractor,
      ApiConfig apiConfig) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(MainFeatureFactory.INSTANCE.createMainFeature(context, orderDeeplinkRepository, authRepository, routePointTracker, orderInteractor, cityInteractor, tripsInteractor, screenNavigator, paymentRepository, tariffRepository, serviceConfig, pushMessageRepository, tripsController, pushMessageInteractor, routePointTracker2, logoutInteractor, newDesignFlag, remoteConfigManager, debugInteractor, apiConfig));
  }
}
