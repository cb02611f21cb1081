package dependencies

import android.content.Context
import app.account.storage.PictureCache
import app.analytics.OpenCloseContract
import app.interactor.AuthRepository
import cache.MemoryCache
import com.priravik.tools.remoteconfig.RemoteConfigManager
import di.ComponentProvider
import route.RoutePointViewModel

interface AppComponent {
    fun getCoreService(): AuthRepository
    fun getSessionStore(): PictureCache
    fun getRemoteConfigManager(): RemoteConfigManager
    fun getNetworkClient(): RoutePointViewModel
    fun getOrderRepository(): OpenCloseContract
    fun getLocationProvider(): MemoryCache

    companion object {
        /**
         * Looks up by the application context, so an Activity or any other Context leads to the
         * same lookup.
         */
        fun getInstance(context: Context): AppComponent {
            return ComponentProvider.get(context.applicationContext, AppComponent::class.java)
        }
    }

}
