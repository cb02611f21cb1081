package app.di

import com.priravik.priravik.PriravikApplication
import dagger.hilt.internal.GeneratedComponentManager

/**
 * Builds the container and hands its objects to [PriravikApplication] before its onCreate reads
 * them. initDependencies() is left to the first activity, as BaseActivity calls it. As the Hilt
 * runtime's application it hands out the singleton component (HandComponents.kt) over the container.
 */
open class BaseApplication : PriravikApplication(), GeneratedComponentManager<Any> {

    lateinit var graph: AppGraph
        private set

    private val singletonComponent by lazy { SingletonComponentImpl(graph) }

    override fun generatedComponent(): Any = singletonComponent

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
