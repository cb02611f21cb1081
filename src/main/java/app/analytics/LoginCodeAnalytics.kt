/*
 * Contract for the login code screen: state restore, sending and resending codes, entry progress,
 * failures and blocks.
 */
package app.analytics

import android.os.Bundle
import com.priravik.priravik.struct.SendCodeType

interface LoginCodeAnalytics {

	fun onRestoreState(bundle: Bundle?)

	fun onUnableLogin()

	fun onCodeSent(type: SendCodeType?)

	fun onLoginFailed(reason: String?)

	fun onOperatorCallOk()

	fun onCodeEntered(s: String?, i: Int)

	fun onLoginBlocked()

	fun setCodeLength(length: Int)

	fun onResendCode(type: SendCodeType?)

	fun onUnableLoginNo()
}
