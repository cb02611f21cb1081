/*
 * Hosts the Kaspro wallet top-up flow for one method. onCreate shows the content only when
 * checkInternet passes. It then blocks screen capture, styles the toolbar and builds the
 * navigation graph from the method carried in the intent. The graph starts on either the types
 * list or the type info step, and the intent extras become that start step's arguments. The steps
 * talk back through SeekControl: they set the toolbar title, read the toolbar height as a scroll
 * boundary and push a 0..1 progress that fades in the toolbar shadow.
 */
package com.priravik.priravik.feature.kaspro

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.navigation.fragment.NavHostFragment
import app.analytics.KasproAnalytics
import app.binding.KasproWalletTopUpMethodBinding
import ui.SeekControl
import app.extensions.applyStyle
import app.extensions.isTrue
import app.extensions.showIf
import com.priravik.base.R
import com.priravik.priravik.feature.main.FlagHolder
import com.priravik.priravik.feature.core.BaseActivity2
import android.view.WindowManager
import app.di.BaseApplication
import app.di.fillBaseActivity2
import dagger.hilt.android.internal.managers.ActivityComponentManager
import dagger.hilt.internal.GeneratedComponentManager
import com.priravik.priravik.struct.KasproTopUpMethod

class KasproWalletTopUpMethodActivity: BaseActivity2(), SeekControl, GeneratedComponentManager<Any> {

    /** The steps are screen fragments: they reach their fields through this screen's component. */
    private val componentManager by lazy { ActivityComponentManager(this) }

    override fun generatedComponent(): Any = componentManager.generatedComponent()

    /**
     * Set by the context-available listener below and read in onCreate for top-up tracking.
     */
    lateinit var analytics: KasproAnalytics

    private lateinit var binding: KasproWalletTopUpMethodBinding

    init {
        // The listener runs inside super.onCreate, so the graph fills the base fields and
        // analytics before the rest of onCreate uses them.
        addOnContextAvailableListener {
            val graph = (application as BaseApplication).graph
            graph.fillBaseActivity2(this)
            analytics = graph.kasproAnalytics
        }
    }

    /** Shows the content when there is a connection; false (and a message) without one. */
    private fun checkInternet(content: View): Boolean {
        // Returns false without checking the network when initContentView rejects the content.
        if (!initContentView(content)) return false
        if (networkManager.isConnected()) return true
        // Without a connection the message is shown and onCreate stops before the toolbar and
        // graph setup.
        showMessage(getString(R.string.no_internet_access))
        return false
    }

    private fun setScreenCaptureAllowed(allowed: Boolean) {
        // FLAG_SECURE keeps the window out of screenshots and screen recordings; clearing it
        // allows them again.
        if (allowed) window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
        else window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
    }

    private fun onBackNavigationClicked(@Suppress("UNUSED_PARAMETER") view: View) {
        onBackPressed()
    }

    override fun setProgress(progress: Float) {
        // Progress runs from 0 at the top to 1 once the content has scrolled past the toolbar
        // height, so the shadow fades in as the step scrolls.
        binding.toolbarShadow.alpha = progress
    }

    /**
     * Gives the steps their scroll boundary in pixels; with no toolbar it is 0, which the steps
     * treat as fully scrolled.
     */
    override fun getProgress(): Int = toolbar?.measuredHeight ?: 0

    override fun setVisible(visible: Boolean) {
        toolbar?.apply {
            showIf(visible)
        }
    }

    override fun setText(text: CharSequence?) {
        toolbar?.apply {
            title = text
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Only the first child of the nav host is checked. Back is forwarded when the nav host has
        // no child, or when that child is a FlagHolder whose isFlagSet passes isTrue. Otherwise the
        // press is swallowed.
        val fragments = supportFragmentManager.findFragmentById(R.id.vFragmentContainer)
            ?.childFragmentManager
            ?.fragments
        // No step is showing, so the default back handling applies.
        if (fragments.isNullOrEmpty()) {
            super.onBackPressed()
            return
        }
        val currentFragment = fragments.run { getOrNull(0) as? FlagHolder }

        if (currentFragment?.isFlagSet().isTrue()) {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Inflated before the check, so binding is assigned even when onCreate returns early.
        binding = KasproWalletTopUpMethodBinding.inflate(layoutInflater)

        if (!checkInternet(binding.root)) {
            return
        }

        // Reached only with a connection, so capture is blocked only while the flow is actually
        // shown.
        setScreenCaptureAllowed(false)
        setSupportActionBar(binding.toolBar)

        toolbar?.applyStyle(this)
        toolbar?.setNavigationContentDescription(R.string.back)
        toolbar?.setNavigationOnClickListener { onBackNavigationClicked(it) }

        // Finishes when the method has no types or the navigation host is missing
        intent?.let { intent ->
            intent.getParcelableExtra<KasproTopUpMethod>("extraMethod")
                ?.let {
                    // Example: a method whose types are null or [] is dropped here, so it is
                    // neither tracked nor given a graph.
                    it.takeIf { it.types.isNullOrEmpty().not() }
                }
                ?.let { method ->

                    analytics.trackTopUpType(method.name)

                    // Only a NavHostFragment in the container gets a graph, and setGraph hands the
                    // intent extras to the start destination as its arguments.
                    supportFragmentManager.findFragmentById(R.id.vFragmentContainer)
                        .let { it as? NavHostFragment }
                        ?.let { navHostFragment ->
                            navHostFragment.navController
                                .let { navController ->
                                    navController.navInflater
                                        .inflate(R.navigation.kaspro_wallet_top_up_method_nav_graph)
                                        .also { graph ->
                                            graph.setStartDestination(
                                                when ((method.types?.size ?: 0) > 1) {
                                                    // With 3 types the user first picks from typesList;
                                                    // with exactly 1 type the flow opens straight on
                                                    // typeInfo.
                                                    true -> R.id.typesList
                                                    else -> R.id.typeInfo
                                                }
                                            )
                                        }
                                        .let { graph ->
                                            navController.setGraph(graph, this.intent?.extras)
                                        }
                                }
                        }

                }

        } ?: finish()

    }

    companion object {
        fun newIntent(context: Context, method: KasproTopUpMethod): Intent {
            return Intent(context, KasproWalletTopUpMethodActivity::class.java).let { intent ->
                intent.putExtra("extraMethod", method)
                // The first type goes along as a separate extra; it is null when types is null or
                // empty.
                intent.putExtra("extraType", method.types?.firstOrNull())
                return@let intent
            }
        }
    }

}
