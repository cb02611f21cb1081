package com.priravik.priravik.struct.status

/** The code the user tells the driver, with a line about it. */
class ConfirmationCode(
    val code: String? = null,
    val message: String? = null
)
