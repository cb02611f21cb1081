package com.priravik.priravik.struct

/**
 * Timing of a trip the analytics compare: when it was ordered (ms) and from how many minutes of
 * waiting the driver's arrival counts as late.
 */
class TripExternalOptions(
    val requestTime: Long? = null,
    val driverTimeThreshold: Int? = null
)
