package com.priravik.priravik.feature.joint_trip

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import app.binding.JointTripBinding
import androidx.lifecycle.ViewModelProvider
import app.di.BaseApplication
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.managers.ActivityComponentManager
import dagger.hilt.internal.GeneratedComponentManager
import app.di.fillBaseActivity2
import com.priravik.priravik.feature.core.BaseActivity2
import com.priravik.priravik.feature.main.FlagHolder
import com.priravik.priravik.struct.JointTripInfo
import com.priravik.priravik.struct.route_meta.RoutePoint
import ui.SeekControl
import java.util.Date

/**
 * Joint trips between cities: the search (route and date, JointTripSearchFragment), then the
 * trips found (ResultsJointTripFragment), whose chosen trip opens on its screen
 * (JointTripInfoActivity), where seats are booked. It starts from the route and
 * date in its extras ("extraPoints", "extraDate") when it has them. As SeekControl it lets the
 * steps set the title and fade in the toolbar shadow.
 */
class JointTripActivity : BaseActivity2(), JointTripCallbacks, SeekControl, GeneratedComponentManager<Any> {

    private lateinit var binding: JointTripBinding

    init {
        addOnContextAvailableListener { (application as BaseApplication).graph.fillBaseActivity2(this) }
        // The steps' own fields (their analytics, the remote config) come from the app's container
        // as each step attaches, and each step is given this screen as its callbacks.
        supportFragmentManager.addFragmentOnAttachListener { _, step ->
            val graph = (application as BaseApplication).graph
            when (step) {
                is JointTripSearchFragment -> {
                    step.analytics = Analytics(graph.analyticsTracker)
                    step.remoteConfig = graph.remoteConfigManager
                    step.attachCallbacks(this)
                }
                is ResultsJointTripFragment -> {
                    step.analytics = JointTripAnalytics(graph.analyticsTracker)
                    step.setCallbacks(this)
                }
            }
        }
    }

    /** The steps are screen fragments: they reach their fields and ViewModels through this screen's component. */
    private val componentManager by lazy { ActivityComponentManager(this) }

    override fun generatedComponent(): Any = componentManager.generatedComponent()

    override fun getDefaultViewModelProviderFactory(): ViewModelProvider.Factory =
        DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = JointTripBinding.inflate(layoutInflater)
        if (!initContentView(binding.root)) return
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        binding.toolbar.setNavigationOnClickListener { onBackPressed() }
        setProgressView(binding.loader)

        if (savedInstanceState == null) {
            val points = intent.getParcelableArrayListExtra<RoutePoint>(EXTRA_POINTS)
            val date = intent.getSerializableExtra(EXTRA_DATE) as? Date
            showStep(JointTripSearchFragment.newInstance(points, date, this), false)
        } else {
            // The steps keep no callbacks across a restore: they are given this screen again.
            when (val step = currentStep()) {
                is JointTripSearchFragment -> step.attachCallbacks(this)
                is ResultsJointTripFragment -> step.setCallbacks(this)
            }
        }
    }

    private fun currentStep(): Fragment? = supportFragmentManager.findFragmentById(binding.fragmentContainer.id)

    private fun showStep(fragment: Fragment, addToBackStack: Boolean) {
        if (supportFragmentManager.isStateSaved) return
        supportFragmentManager.beginTransaction()
            .replace(binding.fragmentContainer.id, fragment)
            .apply { if (addToBackStack) addToBackStack(null) }
            .commit()
    }

    override fun onRouteAndDateChanged(points: List<RoutePoint>?, date: Date?) {
        showStep(ResultsJointTripFragment.newInstance(points, date, this), true)
    }

    override fun load(points: List<RoutePoint>?, date: Date?) {
        if (supportFragmentManager.backStackEntryCount > 0) {
            supportFragmentManager.popBackStack()
        } else {
            showStep(JointTripSearchFragment.newInstance(points, date, this), false)
        }
    }

    override fun handleIntent(intent: Intent?) {
        intent?.let { runCatching { startActivity(it) } }
    }

    /** The chosen trip's details: its screen books the seats. */
    override fun handleTripInfo(info: JointTripInfo) {
        startActivity(JointTripInfoActivity.createIntent(this, info))
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // A step that is a FlagHolder decides: false keeps the press for itself.
        val step = currentStep()
        if (step is FlagHolder && !step.isFlagSet()) return
        super.onBackPressed()
    }

    override fun setVisible(visible: Boolean) {
        if (visible) supportActionBar?.show() else supportActionBar?.hide()
    }

    override fun setProgress(progress: Float) {
        binding.toolbarShadow.alpha = progress
    }

    override fun setText(text: CharSequence?) {
        supportActionBar?.title = text
    }

    override fun getProgress(): Int = binding.toolbar.measuredHeight

    companion object {
        private const val EXTRA_POINTS = "extraPoints"
        private const val EXTRA_DATE = "extraDate"

        /** The search from this route and date; both may be missing. */
        fun createIntent(context: Context, points: List<RoutePoint>?, date: Date?): Intent =
            Intent(context, JointTripActivity::class.java).apply {
                points?.let { putParcelableArrayListExtra(EXTRA_POINTS, ArrayList(it)) }
                date?.let { putExtra(EXTRA_DATE, it) }
            }

        /** Starts the screen with these extras (the panels build them), wherever they came from. */
        fun launch(context: Context, intent: Intent?) {
            val extras = intent?.extras
            context.startActivity(Intent(context, JointTripActivity::class.java).apply { extras?.let { putExtras(it) } })
        }
    }
}
