package com.priravik.priravik.exceptions

/**
 * The service does not work in the chosen region; [regionMessage] is the text shown for it, [phone]
 * the call centre to offer instead.
 */
class RegionNotAvailableException(
    message: String? = null,
    val response: String? = null,
    val phone: String? = null,
) : Exception(message) {
    val regionMessage: String?
        get() = response
}
