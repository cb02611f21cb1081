/*
 * Contract for phone-entry screen events: hint use, number and country changes, code display and
 * the send-code tap.
 */
package app.analytics

import com.priravik.priravik.struct.CountryInfo
import com.priravik.priravik.struct.SendCodeType

interface PhoneLoginAnalytics {

	fun onPhoneHintTapped()

	fun onPhoneChanged(newPhone: String, previousCountry: CountryInfo?, newCountry: CountryInfo?)

	fun onCodeShown(country: CountryInfo?, countryCode: String?)

	fun setPhone(phone: String)

	fun onSendCodeTap(type: SendCodeType?)

}
