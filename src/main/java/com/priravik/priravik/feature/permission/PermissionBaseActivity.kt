package com.priravik.priravik.feature.permission

import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.priravik.priravik.feature.core.BaseActivity2
import app.di.BaseApplication
import app.di.injectPermissionsWizardActivity
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.managers.ActivityComponentManager
import dagger.hilt.internal.GeneratedComponentManager

/**
 * Hilt base for [PermissionsWizardActivity]: injects the screen once its context is available, and
 * shows its layout with or without the action bar.
 */
abstract class PermissionBaseActivity : BaseActivity2(), GeneratedComponentManager<Any> {

    private val componentManager by lazy { ActivityComponentManager(this) }

    private var injected = false

    init {
        addOnContextAvailableListener { inject() }
    }

    protected open fun inject() {
        if (!injected) {
            injected = true
            (application as BaseApplication).graph.injectPermissionsWizardActivity(this as PermissionsWizardActivity)
        }
    }

    override fun getDefaultViewModelProviderFactory(): ViewModelProvider.Factory =
        DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory())

    override fun generatedComponent(): Any = componentManager.generatedComponent()

    open fun shouldShowActionBar(): Boolean = true

    /** Sets the layout; false when that failed. */
    fun attachLayout(view: View): Boolean {
        if (!setupContentView(view)) return false
        setToolbarEnabled(shouldShowActionBar())
        return true
    }

    fun setTitleVisible(visible: Boolean) {
        supportActionBar?.setDisplayShowTitleEnabled(visible)
    }

    fun setHomeButtonVisible(visible: Boolean) {
        supportActionBar?.setDisplayHomeAsUpEnabled(visible)
    }

    /** The wizard has no bottom bar of its own: this hides the system navigation bar's tint. */
    fun setBottomBarVisible(visible: Boolean) {
        findViewById<View>(com.priravik.base.R.id.vNavBarShadow)?.visibility = if (visible) View.VISIBLE else View.GONE
    }
}
