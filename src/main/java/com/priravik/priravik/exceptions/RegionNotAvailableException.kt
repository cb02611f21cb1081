package com.priravik.priravik.exceptions

/** The service does not work in the chosen region; [regionMessage] is the text shown for it. */
class RegionNotAvailableException(
    message: String? = null,
    val response: String? = null,
) : Exception(message) {
    val regionMessage: String?
        get() = response
}
