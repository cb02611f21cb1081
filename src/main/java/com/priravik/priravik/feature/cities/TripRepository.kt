package com.priravik.priravik.feature.cities

/** The screens of the city picker. */
object TripRepository {
    const val CITIES = "cities"
    const val COUNTRIES = "countries"
}
