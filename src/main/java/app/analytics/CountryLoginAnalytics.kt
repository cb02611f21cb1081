/*
 * Turns the login flow's country-picker and required-profile callbacks into tracker events,
 * passing auth-type and profile-open reports on to ProfileAnalytics. loginScreenPending makes
 * pLoginScreenOpen fire only on the first onCountryShown after construction or after each reset.
 */
package app.analytics

import analytics.AnalyticsTracker
import com.priravik.priravik.struct.CountryInfo

class CountryLoginAnalytics(
	private val analytics: AnalyticsTracker,
	private val profileAnalytics: ProfileAnalytics
) : CountrySelectionListener {
	private var country: CountryInfo? = null
	private var loginScreenPending = true

	override fun onCountryRequested() {
		profileAnalytics.trackAuthType("auth")
	}

	override fun onCountrySelected(country: CountryInfo?) {
		this.country = country
		// A null selection is stored, and it is logged with a null country code.
		analytics.logEventWithParam("bCountryLogin", "country", country?.code)
	}

	override fun onCountryHighlighted(info: CountryInfo?) {
		if (info != null) {
			// Reports the highlighted country
			analytics.logEventWithParam("cCountryLogin", "country", info.code)
		}
	}

	override fun onRequiredProfileCompleted() {
		analytics.logEvent("tCountryLogin")
	}

	override fun onRequiredProfileShown() {
		profileAnalytics.trackProfileOpen()
	}

	/**
	 * Clears the stored country until a country is selected again.
	 */
	override fun reset() {
		// Also re-arms the one-time pLoginScreenOpen event.
		this.loginScreenPending = true
		this.country = null
	}

	override fun onCountryShown(info: CountryInfo?) {
		// Later calls log nothing until reset sets the flag back to true.
		if (loginScreenPending) {
			analytics.logEventWithParam("pLoginScreenOpen", "country", info?.code)
			loginScreenPending = false
		}
	}
}
