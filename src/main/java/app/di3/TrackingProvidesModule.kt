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

    /**
     * Nothing is cached here, so every call builds a new presenter instance.
     */
    fun provideTrackingService(
        memoryCache: MemoryCache,
        authInteractor: AuthRepository,
        tripsInteractor: TripsInteractor,
        navigateInteractor: ScreenNavigator,
        auctionInteractor: AuctionInteractor,
        tripFieldsHandlerManager: ActionDispatcher,
        remoteConfigManager: RemoteConfigManager,
    ): TrackingDataSource {
        // Named arguments map differently named values. tripsInteractor goes to orderInteractor
        // and tripFieldsHandlerManager goes to tripFieldsManager, so a rename on either side must
        // keep this pairing.
        return TrackingServicePresenterImpl(
            memoryCache = memoryCache,
            authInteractor = authInteractor,
            orderInteractor = tripsInteractor,
            navigateInteractor = navigateInteractor,
            auctionInteractor = auctionInteractor,
            tripFieldsManager = tripFieldsHandlerManager,
            remoteConfigManager = remoteConfigManager
        )
    }
}
