package com.priravik.priravik.struct

/** What the app does after a call request: note the blacklisting, or reload the trips. */
enum class SuccessActionType {
    BOOKED_ON_PASSENGER,
    BOOKED_ON_DRIVER,
    REFRESH_ORDERS
}
