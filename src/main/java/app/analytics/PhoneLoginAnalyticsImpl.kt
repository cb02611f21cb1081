/*
 * Tracks the phone-number login screen. It keeps the last phone number seen so that onPhoneChanged
 * can detect a single-character keystroke, and setPhone seeds that value without logging.
 */
package app.analytics

import analytics.AnalyticsTracker
import com.priravik.priravik.struct.CountryInfo
import com.priravik.priravik.struct.SendCodeType

class PhoneLoginAnalyticsImpl(
	private val analytics: AnalyticsTracker
) : PhoneLoginAnalytics {

	companion object {
		private const val COUNTRY = "country"
	}

	private var phone: String = ""
	private var firstPhoneInput: Boolean = true

	override fun onPhoneHintTapped() {
		analytics.logEvent("sPhoneFromHint")
	}

	override fun onPhoneChanged(newPhone: String, previousCountry: CountryInfo?, newCountry: CountryInfo?) {

		// Fires at most once per instance, and only when the number grows by exactly one
		// character: "" to "7" logs, while pasting "" to "79" does not and leaves the flag armed.
		if (firstPhoneInput && newPhone.length - phone.length == 1) {
			analytics.logEvent("cPhoneNumber")
			firstPhoneInput = false
		}

		// A country appearing from null logs sCountryAppeared. Any other change, including one to
		// null, logs sClearCodeLogin with the previous code, compared with equals.
		if (previousCountry == null && newCountry != null) {
			analytics.logEventWithParam("sCountryAppeared", COUNTRY, newCountry.code)
		} else if (previousCountry != newCountry) {
			analytics.logEventWithParam("sClearCodeLogin", COUNTRY, previousCountry?.code)
		}

		// Stored after the checks so that the next call measures growth against this value.
		phone = newPhone
	}

	override fun onCodeShown(country: CountryInfo?, countryCode: String?) {
		// Uses the country object's code, falling back to the raw countryCode.
		val code: String? = country?.code ?: countryCode

		analytics.logEventWithParam("sCodeAppeared", COUNTRY, code)
	}

	override fun setPhone(phone: String) {
		this.phone = phone
	}

	override fun onSendCodeTap(type: SendCodeType?) {
		analytics.logEventWithParam("bCode", "method", type?.codeType?.value)
	}

}
