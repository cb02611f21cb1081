package com.priravik.priravik.api

/** What a tariff calculation is asked for. */
enum class OrderAction {
    TARIFFS_CALCULATE
}
