/*
 * Supplies the TrackingDataSource by passing the memory cache, auth repository, trips interactor,
 * navigator, auction interactor, action dispatcher and remote config manager to
 * TrackingProvidesModule.INSTANCE.provideTrackingService in that order. A null result throws
 * NullPointerException instead of reaching the caller.
 */
package app.di3;

import com.priravik.priravik.feature.services.tracking.TrackingDataSource;
import com.priravik.tools.remoteconfig.RemoteConfigManager;

import cache.MemoryCache;
import app.interactor.ActionDispatcher;
import app.interactor.AuctionInteractor;
import app.interactor.AuthRepository;
import app.interactor.ScreenNavigator;
import interactor.TripsInteractor;

public final class TrackingServiceProvider implements qe.a_2 {
  public static TrackingDataSource provide(
      MemoryCache cache,
      AuthRepository authRepository,
      TripsInteractor tripsInteractor,
      ScreenNavigator screenNavigator,
      AuctionInteractor auctionInteractor,
      ActionDispatcher actionDispatcher,
      RemoteConfigManager manager) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(TrackingProvidesModule.INSTANCE.provideTrackingService(cache, authRepository, tripsInteractor, screenNavigator, auctionInteractor, actionDispatcher, manager));
  }
}
