package com.priravik.priravik.feature.phones

import com.priravik.priravik.struct.CountryInfo

/** The countries a phone number may belong to, and how their numbers are formatted. */
class PhonesInfo(
    val countries: List<CountryInfo> = emptyList(),
    val formatter: PhoneFormatter = PhoneFormatter()
)
