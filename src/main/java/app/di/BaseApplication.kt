package app.di

import com.priravik.priravik.PriravikApplication

/**
 * Builds the container and hands its objects to [PriravikApplication] before its onCreate reads
 * them. initDependencies() is left to the first activity, as BaseActivity calls it.
 */
open class BaseApplication : PriravikApplication() {

    lateinit var graph: AppGraph
        private set

    override fun onCreate() {
        graph = AppGraph(this)
        appBuildConfiguration = graph.buildConfig
        appIconManager = graph.appIconManager
        commonAnalytics = graph.commonAnalytics
        appLaunchRepository = graph.sessionState
        remoteConfigManager = graph.remoteConfigManager
        notificationCenter = graph.notificationCenter
        appCallbacks = graph.debugManagerWrapper
        super.onCreate()
    }
}
