package com.priravik.priravik.struct.login

/** A link of the About screen. */
class AboutApplicationLink(
    val title: String? = null,
    val url: String? = null
)
