/*
 * Immutable value grouping the user, phone and promo details, the send-code choices, the last
 * Firebase exception and the code response; every field may be null.
 */
package app.login

import com.priravik.priravik.struct.CodeResponse
import com.priravik.priravik.struct.CountryInfo
import com.priravik.priravik.struct.SendCodeType
import com.priravik.priravik.struct.User

data class LoginToCodeDataset(
    val user: User?,
    val countryInfo: CountryInfo?,
    val phone: String?,
    val promoCode: String?,
    val sendCodeType: SendCodeType?,
    val sendCodeTypes: List<SendCodeType>?,
    val lastFirebaseException: Exception?,

    val codeResponse: CodeResponse?
)
