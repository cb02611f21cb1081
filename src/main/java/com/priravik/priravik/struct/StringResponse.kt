package com.priravik.priravik.struct

/** A localized string from the server. */
class StringResponse(val text: String? = null)
