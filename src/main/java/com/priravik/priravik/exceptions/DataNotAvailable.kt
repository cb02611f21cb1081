package com.priravik.priravik.exceptions

/** The server gave no usable data; the message is the server's, if any. */
class DataNotAvailable(message: String? = null) : Exception(message)
