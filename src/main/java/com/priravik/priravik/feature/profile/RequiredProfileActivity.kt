package com.priravik.priravik.feature.profile

import app.analytics.ProfileAnalytics
import app.di.BaseApplication
import app.di.fillBaseActivity
import androidx.core.os.bundleOf
import com.priravik.priravik.feature.profile.required.RequiredProfileFragment
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.priravik.base.R
import com.priravik.priravik.struct.RequiredProfileField
import app.binding.RequiredProfileBinding as ActivityProfileBinding
import com.priravik.priravik.feature.core.BaseActivity
import utils.UiUtils
import dagger.hilt.android.internal.managers.ActivityComponentManager
import dagger.hilt.internal.GeneratedComponentManager

class RequiredProfileActivity : BaseActivity(), GeneratedComponentManager<Any> {

    companion object {

        /**
         * The extras are copied only when a bundle is given. Without an "EXTRA_FIELDS"
         * list, the activity finishes as soon as it is created.
         */
        fun createIntent(context: Context, bundle: Bundle?): Intent {
            return Intent(context, RequiredProfileActivity::class.java).apply {
                bundle?.let { putExtras(it) }
            }
        }
    }

    protected lateinit var profileAnalytics: ProfileAnalytics

    private lateinit var binding: ActivityProfileBinding
    // The fields fragment is injected through this activity's component
    private val componentManager by lazy { ActivityComponentManager(this) }

    override fun generatedComponent(): Any = componentManager.generatedComponent()

    override fun onCreate(savedInstanceState: Bundle?) {
        // No Hilt base fills this one's base fields: the container does, before the base reads them
        (application as BaseApplication).graph.fillBaseActivity(this)
        super.onCreate(savedInstanceState)

        binding = ActivityProfileBinding.inflate(layoutInflater)
        // When the base class reports that the content was not set, the rest of setup is skipped.
        if (!setContentViewSafely(binding.root)) return

        setSupportActionBar(binding.vToolbar)
        setContentSwipe(contentSwipe)
        // The padding and title are applied only when an action bar was installed.
        supportActionBar?.also { actionBar ->
            contentSwipe?.also { cSwipe ->
                cSwipe.setPadding(
                    UiUtils.dpToPx(this, 16),
                    0,
                    UiUtils.dpToPx(this, 16),
                    0
                )
            }
            actionBar.setDisplayHomeAsUpEnabled(false)
            actionBar.setDisplayShowHomeEnabled(true)
            actionBar.setTitle(R.string.profile)
        }

        // Without the list of required fields there is nothing to show
        (savedInstanceState?.takeIf { it.containsKey("EXTRA_FIELDS") } ?: intent.extras)?.let {
            // A saved state holding the list takes precedence over the intent; otherwise the intent
            // is used. If the chosen bundle lacks the list, the inner let yields null and the
            // activity finishes.
            // The list comes under the key the session's navigation gives it (AuthPresenterImpl: EXTRA_FIELDS)
            it.getParcelableArrayList<RequiredProfileField>("EXTRA_FIELDS")?.let {
                showRequiredFields(it)
            }
        } ?: finish()
    }

    private fun showRequiredFields(list: ArrayList<RequiredProfileField>) {
        // Tracked before the transaction, so the open is counted even if adding the fragment
        // fails.
        profileAnalytics.trackAuthType("required")
        // Any exception from the transaction is swallowed, leaving the screen without the fields
        // fragment.
        runCatching {
            // The fields fragment posts its result once the fields are filled (or skipped)
            supportFragmentManager.setFragmentResultListener("EXTRA_RESULT", this) { _, _ ->
                profileAnalytics.trackProfileOpen()
                finish()
            }
            // A fields fragment restored with the activity keeps what the rider has filled in
            if (supportFragmentManager.findFragmentById(R.id.flFragmentContainer) != null) return@runCatching
            supportFragmentManager.beginTransaction().run {
                replace(R.id.flFragmentContainer, RequiredProfileFragment.newInstance(bundleOf("EXTRA_FIELDS" to list)))
                commit()
            }
        }
    }

    // The screen cannot be left until the required fields are filled
    override fun onBackPressed() {
    }

    override fun bindInteractor() {
        super.bindInteractor()
        profileAnalytics = (application as BaseApplication).graph.profileAnalytics
    }
}
