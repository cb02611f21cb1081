package com.priravik.priravik.api

/** Why the tariffs are calculated (sent with getTariffCalculations). */
enum class OrderAction {
    TARIFFS_CALCULATE
}
