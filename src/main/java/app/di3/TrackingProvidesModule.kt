/*
 * Builds the tracking service's data source through one factory function that takes seven
 * dependencies and returns a new TrackingServicePresenterImpl. It stores nothing and adds no logic
 * of its own.
 */
package app.di3

import app.interactor.ActionDispatcher
import app.interactor.AuctionInteractor
import app.interactor.AuthRepository
import app.interactor.ScreenNavigator
import app.interactor.TripsInteractor
import com.priravik.priravik.feature.services.tracking.TrackingDataSource
import com.priravik.priravik.feature.services.tracking.TrackingServicePresenterImpl
import com.priravik.tools.remoteconfig.RemoteConfigManager
import cache.MemoryCache

object TrackingProvidesModule {

    fun provideTrackingService(
        memoryCache: MemoryCache,
        authInteractor: AuthRepository,
        tripsInteractor: TripsInteractor,
        navigateInteractor: ScreenNavigator,
        auctionInteractor: AuctionInteractor,
        tripFieldsHandlerManager: ActionDispatcher,
        remoteConfigManager: RemoteConfigManager,
    ): TrackingDataSource {
        // Named arguments make the call independent of the constructor's parameter order. Renaming
        // any constructor parameter, however, breaks this call until the names here match.
        return TrackingServicePresenterImpl(
            memoryCache = memoryCache,
            authInteractor = authInteractor,
            tripsInteractor = tripsInteractor,
            navigateInteractor = navigateInteractor,
            auctionInteractor = auctionInteractor,
            tripFieldsHandlerManager = tripFieldsHandlerManager,
            remoteConfigManager = remoteConfigManager
        )
    }
}
