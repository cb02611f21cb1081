package com.priravik.priravik.feature.profile

import analytics.ProfileAnalytics
import fields.RequiredFieldsFragment
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.priravik.base.R
import com.priravik.priravik.struct.RequiredProfileField
import databinding.ActivityProfileBinding
import base.BaseActivity
import utils.UiUtils
import di.Subscription
import modules.ActivityInteractorListener

class RequiredProfileActivity : BaseActivity() {

    companion object {

        /**
         * The extras are copied only when a bundle is given. Without a "required_fields_extra"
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
    private var subscription: Subscription? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityProfileBinding.inflate(layoutInflater)
        // When the base class reports that the content was not set, the rest of setup is skipped.
        if (!setContentView(binding.root)) return

        setSupportActionBar(binding.toolbarLayout.toolbar)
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
            actionBar.t(false)
            actionBar.u(true)
            actionBar.D(R.string.profile)
        }

        // Without the list of required fields there is nothing to show
        (savedInstanceState ?: intent.extras)?.let {
            // A saved state takes precedence over the intent. If the chosen bundle lacks the list,
            // the inner let yields null and the activity finishes; the intent is not checked as a
            // fallback.
            it.getParcelableArrayList<RequiredProfileField>("required_fields_extra")?.let {
                showRequiredFields(it)
            }
        } ?: finish()
    }

    private fun showRequiredFields(list: ArrayList<RequiredProfileField>) {
        // Tracked before the transaction, so the open is counted even if adding the fragment
        // fails.
        profileAnalytics.trackOpen("required")
        // Any exception from the transaction is swallowed, leaving the screen without the fields
        // fragment.
        runCatching {
            supportFragmentManager.beginTransaction().run {
                q(
                    R.id.fragment_container, RequiredFieldsFragment.newInstance(
                        list, isRequired = true,
                        isStandalone = true, listener = object : RequiredFieldsFragment.RequiredFieldsListener {
                            override fun onComplete() {
                                profileAnalytics.trackRequiredFilled()
                                finish()
                            }

                            // Closing is treated exactly like completion: it is tracked as filled
                            // and finishes the screen.
                            override fun onClose() {
                                onComplete()
                            }

                            override fun onLoading(loading: Boolean) {
                            }

                            override fun onFieldsChanged() {
                            }
                        }
                    )
                )
                j()
            }
        }
    }

    // The screen cannot be left until the required fields are filled
    override fun onBackPressed() {
    }

    override fun bindInteractor() {
        super.bindInteractor()
        subscription = appComponent?.plus(ActivityInteractorListener(this))?.also {
            it.inject(this)
        }
    }
}
