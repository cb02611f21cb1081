package com.priravik.priravik.feature.login

import android.content.Intent
import com.priravik.priravik.struct.CountryInfo
import com.priravik.priravik.struct.RequiredProfileField
import com.priravik.priravik.struct.SendCodeType

/** What the code step asks of its host: back to the phone, the required profile, or the end of the login. */
interface LoginCodeCallbacks {
    fun onSendCodeResult(country: CountryInfo?, phone: String?, sendCodeTypes: List<SendCodeType>?, lastFirebaseException: Exception?)

    fun onRequiredFields(requiredProfileFields: List<RequiredProfileField>)

    fun onResult(result: Int?, intent: Intent?)
}
