package com.priravik.priravik.struct

/** A country the service works in, with its cities. */
class Country(
    val id: Int? = null,
    val code: String? = null,
    val name: String? = null,
    val mcc: String? = null,
    val currencyCode: String? = null,
    val cities: List<City> = emptyList()
)
