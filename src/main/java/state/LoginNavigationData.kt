package state

import com.priravik.priravik.struct.CountryInfo
import com.priravik.priravik.struct.SendCodeType

/**
 * What the code step hands back to the phone step: the country, the number, the send types and
 * the last sign-in provider failure.
 */
class LoginNavigationData(
    val countryInfo: CountryInfo?,
    val number: String?,
    val sendCodeTypeList: List<SendCodeType>?,
    val e: Exception?
)
