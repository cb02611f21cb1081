package app.model

/** The SIP account the server hands out for calls over the internet. */
class SipConfig(
    val server: String? = null,
    val username: String? = null,
    val password: String? = null,
    val port: Int? = null
)
