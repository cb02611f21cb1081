package com.priravik.priravik.feature.profile

import android.os.Bundle
import androidx.activity.viewModels
import app.analytics.ProfileAnalytics
import app.binding.ProfileBinding
import com.priravik.base.R
import com.priravik.priravik.feature.login.LoginActivity
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/** Hosts [ProfileFragment]; opened from the main menu and the trip screen. */
@AndroidEntryPoint
class ProfileActivity : HiltProfileActivity(), ProfileFragment.ProfileCallbacks {

    @Inject
    lateinit var profileAnalytics: ProfileAnalytics

    private val viewModel: ProfileActivityViewModel by viewModels()

    private lateinit var binding: ProfileBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ProfileBinding.inflate(layoutInflater)
        if (!setContentViewSafely(binding.root)) return

        setSupportActionBar(binding.toolbar.toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setTitle(R.string.profile)
        }

        viewModel.loadingFlagLiveData.observe(this) { onLoadingChanged(it == true) }
        // A logged-in user gets the profile; anyone else is sent to login.
        viewModel.authFailedRequestsLiveData.observe(this) { showProfile(savedInstanceState) }
        viewModel.authRequiredLiveData.observe(this) { openLogin() }
        viewModel.loginRequestsLiveData.observe(this) { openLogin() }
        viewModel.logoutRequestsLiveData.observe(this) { viewModel.logout() }
        viewModel.checkAuthentication()
    }

    private fun showProfile(savedInstanceState: Bundle?) {
        // A restored fragment is kept; it gets no callbacks (they are not saved in its arguments).
        if (savedInstanceState != null && supportFragmentManager.findFragmentById(R.id.fragment_container) != null) return
        profileAnalytics.trackProfileOpen()
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, ProfileFragment.newInstance(callbacks = this))
            .commit()
    }

    private fun openLogin() {
        startActivity(LoginActivity.createIntent(this))
        finish()
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    override fun onLoadingChanged(loading: Boolean) {
        if (loading) {
            binding.loader.loader.show()
            binding.loader.loader.startLoading(this)
        } else {
            binding.loader.loader.stopLoading(this)
        }
    }

    override fun onProfileSaved() {}

    override fun onRequiredFieldsFilled() = finish()

    // The profile's close button: the rider leaves the account (logout, then the login screen).
    override fun onClose() = viewModel.requestLogin()

    // The deleted profile's notice: the rider leaves the account, back to the login.
    override fun onInfoDismissed() = viewModel.requestLogin()
}
