/*
 * Reports the login code screen to the tracker. onRestoreState reads a country and a code response
 * from the bundle, and the country is later used by onLoginBlocked. sCodeOk depends on
 * setCodeLength, because codeLength starts at -1.
 */
package app.analytics

import analytics.AnalyticsTracker
import android.os.Bundle
import com.priravik.priravik.struct.CodeResponse
import com.priravik.priravik.struct.CountryInfo
import com.priravik.priravik.struct.SendCodeType

class LoginCodeAnalyticsImpl(
	private val analytics: AnalyticsTracker
) : LoginCodeAnalytics {

	private var country: CountryInfo? = null

	/**
	 * Stays -1 until setCodeLength is called.
	 */
	private var codeLength = -1

	override fun onRestoreState(bundle: Bundle?) {
		// A null bundle leaves country null and logs a null status.
		this.country = bundle?.getParcelable("extraCountry")
		val codeResponse: CodeResponse? = bundle?.getParcelable("extraCodeResponse")

		analytics.logEventWithParam("tCodeLogin", "status", codeResponse?.status)
	}

	override fun onUnableLogin() {
		analytics.logEvent("bUnableLog")
	}

	override fun onCodeSent(type: SendCodeType?) {
		analytics.logEventWithParam("sLoginReady", "method", type?.codeType?.value)
	}

	override fun onLoginFailed(reason: String?) {
		analytics.logEventWithParam("sLoginFailed", "reason", reason)
	}

	override fun onOperatorCallOk() {
		analytics.logEvent("bOkCallOperatorLogin")
	}

	override fun onCodeEntered(s: String?, i: Int) {
		// With codeLength 4, entering the first character (i is 1) logs cCode and reaching i equal
		// to 4 logs sCodeOk. If codeLength is 1, the first branch wins and sCodeOk is never
		// logged.
		if (s?.length == 1 && i == 1) {
			analytics.logEvent("cCode")
		} else if (i == codeLength) {
			analytics.logEvent("sCodeOk")
		}
	}

	override fun onLoginBlocked() {
		// A missing country is sent as an empty string rather than null.
		analytics.logEventWithParam("pLoginBlocked", "country", country?.code ?: "")
	}

	override fun setCodeLength(length: Int) {
		codeLength = length
	}

	override fun onResendCode(type: SendCodeType?) {
		analytics.logEventWithParam("sReCode", "method", type?.codeType?.value)
	}

	override fun onUnableLoginNo() {
		analytics.logEvent("bUnableLogNo")
	}
}
