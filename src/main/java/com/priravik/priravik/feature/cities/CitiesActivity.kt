package com.priravik.priravik.feature.cities

import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import app.analytics.CityAnalytics
import app.binding.CitiesBinding
import com.priravik.base.R

/**
 * The city picker, or with ONLY_COUNTRIES the country picker of the login screen. The list
 * fragments share [CoroutineLauncher]; this host swaps them as its screen changes and returns the
 * choice: a city (the session has switched to it) or, as EXTRA_COUNTRY_INFO, a login country.
 */
class CitiesActivity : CitiesBaseActivity() {

    lateinit var cityAnalytics: CityAnalytics

    private val viewModel: CoroutineLauncher by viewModels()
    private lateinit var binding: CitiesBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = CitiesBinding.inflate(layoutInflater)
        if (!setContentViewSafely(binding.root)) return

        cityAnalytics.setEnabled(!intent.getBooleanExtra("DISABLE_ANALYTICS", false))

        viewModel.screen.observe(this) { showScreen(it) }
        viewModel.citySelected.observe(this) { city ->
            cityAnalytics.onCitySelected(city, city.id)
            setResult(RESULT_OK)
            finish()
        }
        viewModel.countryInfoSelected.observe(this) {
            setResult(RESULT_OK, Intent().putExtra("EXTRA_COUNTRY_INFO", it))
            finish()
        }
        // The view model outlives a rotation, so the lists are loaded once per view model.
        if (viewModel.screen.value == null) {
            viewModel.start(if (intent.getBooleanExtra("ONLY_COUNTRIES", false)) TripRepository.COUNTRIES else TripRepository.CITIES)
        }
    }

    private fun showScreen(screen: String) {
        val current = supportFragmentManager.findFragmentById(R.id.fragment_container)
        val fragment = when (screen) {
            TripRepository.COUNTRIES -> if (current is CityListFragment2) return else
                CityListFragment2.newInstance(intent.hasExtra("COUNTRY_PHONE_CODE"))
            else -> if (current is CityListFragment) return else CityListFragment()
        }
        supportFragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).commit()
    }

    /** Back closes the country list first; on the root list DENY_CLOSE keeps the picker open. */
    override fun onBackPressed() {
        if (viewModel.closeScreen()) {
            cityAnalytics.onCountryBack()
        } else if (!intent.getBooleanExtra("DENY_CLOSE", false)) {
            super.onBackPressed()
        }
    }
}
