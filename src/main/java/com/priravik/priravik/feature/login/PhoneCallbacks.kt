package com.priravik.priravik.feature.login

import com.priravik.priravik.struct.CodeResponse
import com.priravik.priravik.struct.CountryInfo
import com.priravik.priravik.struct.SendCodeType
import com.priravik.priravik.struct.User

/** What the phone step asks of its host: the country list, and the code step once a code was sent. */
interface PhoneCallbacks {
    fun onSelectCountry(denyClose: Boolean, phone: String?, countryPhoneCode: String?, promoCode: String?)

    fun onCodeSent(
        user: User?,
        countryInfo: CountryInfo?,
        phone: String?,
        promoCode: String?,
        sendCodeType: SendCodeType?,
        sendCodeTypes: List<SendCodeType>?,
        lastFirebaseException: Exception?,
        codeResponse: CodeResponse?
    )
}
