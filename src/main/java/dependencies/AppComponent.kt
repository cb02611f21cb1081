/*
 * Gives callers a fixed set of services read from the application's graph. Each of getInstance,
 * instance and get casts the application context to BaseApplication and wraps its graph in a new
 * GraphComponent, so the cast throws when the application is another class.
 */
package dependencies

import android.content.Context
import app.account.storage.PictureCache
import app.analytics.OpenCloseContract
import app.di.AppGraph
import app.di.BaseApplication
import app.di3.AnalyticsModule
import app.interactor.AuthRepository
import cache.MemoryCache
import com.priravik.tools.remoteconfig.RemoteConfigManager

interface AppComponent {
    fun getCoreService(): AuthRepository
    fun getSessionStore(): PictureCache
    fun getRemoteConfigManager(): RemoteConfigManager
    fun getOrderRepository(): OpenCloseContract
    fun getLocationProvider(): MemoryCache

    companion object {
        fun getInstance(context: Context): AppComponent =
            GraphComponent((context.applicationContext as BaseApplication).graph)

        fun instance(context: Context): AppComponent = getInstance(context)

        fun get(context: Context): AppComponent = getInstance(context)
    }
}

/** The objects of the app's container. */
private class GraphComponent(private val graph: AppGraph) : AppComponent {
    override fun getCoreService(): AuthRepository = graph.authRepository
    override fun getSessionStore(): PictureCache = graph.pictureCache
    override fun getRemoteConfigManager(): RemoteConfigManager = graph.remoteConfigManager
    /**
     * Unlike the other getters, this calls AnalyticsModule with the graph's tracker on each call
     * instead of reading a graph field.
     */
    override fun getOrderRepository(): OpenCloseContract = AnalyticsModule.provideNavigationAnalytics(graph.analyticsTracker)
    override fun getLocationProvider(): MemoryCache = graph.memoryCache
}
