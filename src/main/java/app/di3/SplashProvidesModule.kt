/*
 * Builds the splash screen's presenter through one factory function that takes ten dependencies
 * and returns them wrapped in a new SplashPresenterImpl. It stores nothing and adds no logic, so
 * every call produces a separate presenter.
 */
package app.di3

import android.content.Context
import app.account.storage.PictureCache
import app.interactor.AnalyticsInteractor
import app.interactor.AuthRepository
import app.interactor.ScreenNavigator
import app.interactor.TripsInteractor
import com.priravik.priravik.feature.splash.SplashContract
import com.priravik.priravik.feature.splash.SplashPresenterImpl
import com.priravik.tools.remoteconfig.RemoteConfigManager
import location.FirstLocationReceiver
import location.LocationCenter
import wear.sync.WearTripMessenger

object SplashProvidesModule {
    fun provideSplashFeature(
        context: Context,
        authInteractor: AuthRepository,
        analyticsInteractor: AnalyticsInteractor,
        navigateInteractor: ScreenNavigator,
        tripsInteractor: TripsInteractor,
        pictureCache: PictureCache,
        locationCenter: LocationCenter,
        firstLocationReceiver: FirstLocationReceiver,
        remoteConfigManager: RemoteConfigManager,
        wearManager: WearTripMessenger
    ): SplashContract {
        // The arguments are passed by position in the same order as the parameters, so the
        // constructor's parameter order must stay in step with this call.
        return SplashPresenterImpl(
            context, authInteractor, analyticsInteractor,
            navigateInteractor, tripsInteractor, pictureCache, locationCenter,
            firstLocationReceiver, remoteConfigManager, wearManager
        )
    }
}
